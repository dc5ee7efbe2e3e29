/*
 * Checks edge cases of the tool helpers. An img tag naming a drawable becomes one ImageSpan, a
 * missing picture file gives null, an empty SignalStrength leaves PhoneInfo.phoneSignal unchanged,
 * and a missing folder has length 0.
 */
package com.android.mznote.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.telephony.SignalStrength;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolTest {

	@Test
	public void picturesComeFromTheAppsDrawablesAndAnUnreadableFileGivesNone() {
		Context context = RuntimeEnvironment.getApplication();
		Spanned text = (Spanned) UtilityFunc.HtmlToCharSeq(context, "<img src=\"ad_icon\">");
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertNull(MzImage.GetAdaptImage(context, "/no/such/picture.png", 1f));
	}

	@Test
	public void anUnknownSignalKeepsTheLastStrengthAndAMissingFolderHasNoLength() {
		// Preset to -80 so an unchanged value shows the listener ignored the unknown strength.
		PhoneInfo.phoneSignal = -80;
		new PhoneInfo.SignalListener().onSignalStrengthsChanged(new SignalStrength());
		assertEquals(-80, PhoneInfo.phoneSignal);
		assertEquals(0, UtilityFunc.GetFolderLength(new File("/no/such/folder")));
	}
}
