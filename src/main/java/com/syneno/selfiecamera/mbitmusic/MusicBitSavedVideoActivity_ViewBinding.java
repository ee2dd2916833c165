/*
 * Fills the four share ImageView fields of MusicBitSavedVideoActivity by id and clears them again
 * on unbind. findRequiredViewAsType fails when a view is missing or of the wrong type, so the
 * layout must contain all four.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MusicBitSavedVideoActivity_ViewBinding implements Unbinder {
    private MusicBitSavedVideoActivity target;

    public MusicBitSavedVideoActivity_ViewBinding(MusicBitSavedVideoActivity target) {
        // With no root view given, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public MusicBitSavedVideoActivity_ViewBinding(MusicBitSavedVideoActivity target, View source) {
        this.target = target;
        target.facebookshare = Utils.findRequiredViewAsType(source, R.id.facebookshare, "field 'facebookshare'", ImageView.class);
        target.whatsappshare = Utils.findRequiredViewAsType(source, R.id.whatsappshare, "field 'whatsappshare'", ImageView.class);
        target.instashare = Utils.findRequiredViewAsType(source, R.id.instashare, "field 'instashare'", ImageView.class);
        target.othershare = Utils.findRequiredViewAsType(source, R.id.othershare, "field 'othershare'", ImageView.class);
    }

    @Override
    public void unbind() {
        MusicBitSavedVideoActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because target is cleared on the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.facebookshare = null;
        target.whatsappshare = null;
        target.instashare = null;
        target.othershare = null;
    }
}
