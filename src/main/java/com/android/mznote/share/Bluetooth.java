package com.android.mznote.share;

/**
 * Sends the note image to the Bluetooth app.
 */
public class Bluetooth extends ShareTools
{
    @Override
    public void run()
    {
        SendSavedImg("com.android.bluetooth");
    }
}
