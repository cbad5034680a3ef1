/*
 * A callback that receives the position of the photo that was selected.
 */
package com.mivorio.dev623845.app692430;

public interface OnPhotoSelectListener {
    void onPhotoSelected(int position);
}
