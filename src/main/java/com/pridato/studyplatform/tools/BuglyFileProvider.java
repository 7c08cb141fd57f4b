/*
 * Declares an empty FileProvider subclass that inherits all its behaviour.
 */
package com.pridato.studyplatform.tools;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
