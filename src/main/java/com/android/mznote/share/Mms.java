package com.android.mznote.share;

/**
 * Sends the note image through the app the user picks, such as messaging or mail.
 */
public class Mms extends ShareTools
{
    @Override
    public void run()
    {
        SendSavedImg(null);
    }
}
