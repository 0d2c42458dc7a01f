package com.renretia.apps.footballplus.helpers;

import android.content.Context;

import com.renretia.apps.footballplus.R;

/**
 * Texts for the ids the data server sends.
 */
public class Text
{
    private static final int[] STATUS_TEXTS = {
            R.string.statusId1, R.string.statusId2, R.string.statusId3, R.string.statusId4,
            R.string.statusId5, R.string.statusId6, R.string.statusId7, R.string.statusId8,
            R.string.statusId9, R.string.statusId10, R.string.statusId11, R.string.statusId12 };

    private static final int[] STANDING_INFO_TEXTS = {
            R.string.standingInfo1, R.string.standingInfo2, R.string.standingInfo3, R.string.standingInfo4,
            R.string.standingInfo5, R.string.standingInfo6, R.string.standingInfo7, R.string.standingInfo8,
            R.string.standingInfo9, R.string.standingInfo10 };

    /**
     * Match status id "1" .. "12" (e.g. "7" first half, "10" finished); "" for any other id.
     */
    public static String getStatusText(Context context, String idStatus)
    {
        return getText(context, STATUS_TEXTS, idStatus);
    }

    /**
     * Standing info id "1" .. "10" (the qualification or relegation mark of a table row); "" for
     * any other id.
     */
    public static String getStandingInfoTextFromId(Context context, String info)
    {
        return getText(context, STANDING_INFO_TEXTS, info);
    }

    private static String getText(Context context, int[] texts, String id)
    {
        try
        {
            if (id == null || !Globals.isInt(id))
                return "";

            int index = Integer.parseInt(id.trim()) - 1;
            if (index < 0 || index >= texts.length)
                return "";

            return context.getString(texts[index]);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
            return "";
        }
    }
}
