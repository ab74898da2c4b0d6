/*
 * Subclass of CommonHelper that adds nothing and inherits all its behaviour.
 */
package com.brirator.helper;

import android.content.Context;

public class AppHelper extends CommonHelper {
    public AppHelper(Context context) {
        super(context);
    }
}
