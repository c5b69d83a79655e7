/*
 * Builds, once at class load, a table from each CameraType ordinal to a fixed label 1 to 6, so a
 * switch can branch on these labels rather than on ordinals. Each entry sits in its own try so
 * that a constant missing from the CameraType found at run time, which raises NoSuchFieldError,
 * leaves only its slot at 0.
 */
package cz.dratemex.ihcmarf.camera;

import cz.dratemex.ihcmarf.model.CameraType;

// Maps camera type ordinals to switch case labels.
class CameraTypeSwitchMap
{
    static final int[] $SwitchMap$cz$dratemex$ihcmarf$model$CameraType = new int[CameraType.values().length];

    static
    {
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.DrateMex.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.Custom.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.Axis.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.Foscam.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.Dahua.ordinal()] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$cz$dratemex$ihcmarf$model$CameraType[CameraType.Nest.ordinal()] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
