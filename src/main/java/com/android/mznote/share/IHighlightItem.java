package com.android.mznote.share;

/**
 * Single callback for restoring a button's highlight.
 */
public interface IHighlightItem
{
    // for highlight button while share menu disable
    public void ResumeHighlightItem();
}
