/*
 * Another name for AppHelper; it adds no members of its own.
 */
package com.brirator.helper;

import android.content.Context;

public class TrungstormsixHelper extends AppHelper {
    public TrungstormsixHelper(Context context) {
        super(context);
    }
}
