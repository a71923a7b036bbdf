/*
 * A dialog click listener that ignores every click. The Countries reference it stores is never
 * read here.
 */
package com.callevex.tv;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    final Countries countries;

    EmptyClickListener(Countries countries) {
        this.countries = countries;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}

}
