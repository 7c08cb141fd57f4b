package uk.co.senab.photoview;

public final class R {
	private R() {
		// Hide the Default Constructor
	}

	public static final class dimen {
		private dimen() {
			// Hide the Default Constructor
		}

		public static final int activity_horizontal_margin = 0x7f07004c;
		public static final int activity_vertical_margin = 0x7f07004d;
	}

	public static final class string {
		private string() {
			// Hide the Default Constructor
		}

		public static final int hello_world = 0x7f0e007b;
	}
}
