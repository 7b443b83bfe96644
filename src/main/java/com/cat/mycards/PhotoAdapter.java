/*
 * Shows a list of photo numbers as spinner rows. Each row, closed or dropped down, is the given
 * layout cast to an ImageView, and AvatarLoader loads into it the avatar named by the number as
 * text. A view handed back by the spinner is reused instead of inflating a new one.
 */
package com.cat.mycards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import app.account.AvatarLoader;

/**
 * The avatar pictures of a spinner, one a photo number, each in the given layout (an ImageView).
 */
public class PhotoAdapter extends ArrayAdapter<Integer> {
    private final int layout;

    public PhotoAdapter(Context context, int layout, ArrayList<Integer> photoNumbers) {
        super(context, layout, photoNumbers);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be an ImageView or the cast throws. A recycled convertView is
        // reused as it is, and AvatarLoader then gets it for the new number.
        ImageView photo = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        // Photo number 7 is passed as the string "7".
        AvatarLoader.loadAvatar(getContext(), photo, Integer.toString(getItem(position)));
        return photo;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows use the same layout as the closed spinner.
        return getView(position, convertView, parent);
    }
}
