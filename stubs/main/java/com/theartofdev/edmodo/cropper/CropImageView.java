/*
 * Stand-in for Android-Image-Cropper (not served): the crop view's guideline setting. No crop
 * window is shown (CropImageActivity crops at once), so guidelines draw nothing.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
