/*
 * Looks up Android resource ids and strings by name at run time instead of through compiled R
 * constants.
 */
package com.lansavel.gamesdk;

import android.content.Context;

public class GameResource {
    public static int getIdByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Class<?> r = null;
        int id = 0;
        try {
            r = Class.forName(packageName + ".R");

            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;

            for (int i = 0; i < classes.length; ++i) {
                // Nested R classes have names like "com.app.R$layout", so the part after "$" (here
                // "layout") is compared with className.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

        // Returns 0 when the class or field is missing or reflection fails, because each exception
        // is only printed.
        return id;
    }

    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return  context.getString(resId);
    }
}
