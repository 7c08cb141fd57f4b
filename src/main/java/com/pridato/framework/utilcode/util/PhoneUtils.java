package com.pridato.framework.utilcode.util;

import android.content.Intent;
import android.net.Uri;

public final class PhoneUtils {
    /** Opens the dialer with the number filled in. */
    public static void dial(String phoneNumber) {
        ActivityUtils.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }
}
