// Stand-in for android-query's AQuery under another name (kept as the callers spell it); it
// hands on to the real android-query 0.25.9 (id(view).image(url) and the rest of AbstractAQuery).
package com.androidquery.callback;

import android.content.Context;

import com.androidquery.AbstractAQuery;

public class AQuery2 extends AbstractAQuery<AQuery2> {

    public AQuery2(Context context) {
        super(context);
    }
}
