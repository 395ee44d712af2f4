/*
 * Turns the stored wellbeing categories into parallel colour and label arrays, in the order
 * WellbeingCategory.getWellbeingCategories returns them. Colours follow the "_highContrastEnabled"
 * preference, which defaults to false. setupDefaultPie pushes both arrays and the category count
 * into a WellbeingPieView, so section i gets colour i and label i.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.RealmResults;

public class WellbeingPieUtils {

    public static int[] getCommonColours(Context cx) {
        RealmResults<WellbeingCategory> categories = WellbeingCategory.getWellbeingCategories();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        boolean highContrast = prefs.getBoolean("_highContrastEnabled", false);
        int[] colours = new int[categories.size()];
        for(int iii = 0; iii < colours.length; iii++){
            colours[iii] = categories.get(iii).getColor(highContrast);
        }
        return colours;
    }

    public static String[] getCommonLabels(){
        RealmResults<WellbeingCategory> categories = WellbeingCategory.getWellbeingCategories();
        String[] labels = new String[categories.size()];
        for(int iii = 0; iii < labels.length; iii++){
            labels[iii] = categories.get(iii).getName();
        }
        return labels;
    }

    public static void setupDefaultPie(WellbeingPieView pie, Context cx){
        RealmResults<WellbeingCategory> categories = WellbeingCategory.getWellbeingCategories();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        boolean highContrast = prefs.getBoolean("_highContrastEnabled", false);
        int[] colours = new int[categories.size()];
        for(int iii = 0; iii < colours.length; iii++){
            colours[iii] = categories.get(iii).getColor(highContrast);
        }
        pie.setColours(colours);

        String[] labels = new String[categories.size()];
        for(int iii = 0; iii < labels.length; iii++){
            labels[iii] = categories.get(iii).getName();
        }
        pie.setLabels(labels);
        // The section count equals the number of categories, so it matches the lengths of both
        // arrays set above.
        pie.setNumSections(categories.size());
    }

}
