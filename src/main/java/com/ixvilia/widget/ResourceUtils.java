/*
 * Looks up resource values by reflection on the app's generated R class. It takes strings of the
 * form prefix.type.name and returns an empty array or 0 when any step fails.
 */
package com.ixvilia.widget;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtils {
    private static Object findResourceValue(Context context, String name, String resourceType) {
        // R is looked up in the app's own package, so a resource whose R class lives elsewhere is
        // not found and null is returned.
        String rClassName = context.getPackageName() + ".R";
        try {
            Class<?> rClass = Class.forName(rClassName);
            // getClasses lists R's public nested classes, such as R.array, which are matched by
            // simple name.
            for (Class<?> typeClass : rClass.getClasses()) {
                if (typeClass.getSimpleName().equals(resourceType)) {
                    for (Field field : typeClass.getFields()) {
                        if (field.getName().equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); } return null;
    }

    public static int[] getIntArray(Context context, String resource) {
        // The limit of 3 keeps any dots inside the name: "R.array.colors" gives type "array" and
        // name "colors". The first part is never checked.
        String[] parts = resource.split("\\.", 3);
        if (parts.length == 3) {
            Object value = findResourceValue(context, parts[2], parts[1]);
            // The cast assumes an int[] field; a field of another type throws ClassCastException.
            return value == null ? new int[0] : (int[])value;
        }

        return new int[0];
    }

    public static int getInt(Context context, String resource) {
        String[] parts = resource.split("\\.", 3);
        int result = 0;
        if (parts.length == 3) {
            Object value = findResourceValue(context, parts[2], parts[1]);
            if (value != null) {
                // Unboxing assumes an Integer field; an int[] field here throws
                // ClassCastException.
                result = ((Integer)value).intValue();
            }
        }
        return result;
    }
}
