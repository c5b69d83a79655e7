package cz.dratemex.ihcmarf.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.dratemex.ihcmarf.common.Application;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void opensUnderThePromoApplication() {
        Robolectric.buildActivity(HistoryActivity.class).setup();
        assertTrue(Application.isPromoBuild());
    }
}
