package com.lorvimex.androidplugin.image;

/**
 * Callback that the game implements (Unity: AndroidJavaProxy).
 */
public interface IImageCallback
{
    void GetImageComplete(String paths);
    void GetImageCancel();
    void GetImageFail();
}
