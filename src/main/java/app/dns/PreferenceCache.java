/*
 * Base for settings objects whose fields mirror a SharedPreferences file. Subclass fields tagged
 * with PreferenceField are found by reflection and described by FieldInfo entries keyed by
 * preference key. The file name comes from a PreferenceFile annotation on the subclass chain plus
 * an optional suffix given to the constructor. Writing copies every mapped field into an editor,
 * encrypts non-empty group 1 strings, and commits under lock; readValue fetches one key by its
 * integer type code. fieldMap must be set before buildEditor or commitChanges do anything, and
 * collectAnnotatedFields builds such a map without storing it.
 */
package app.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import log.dlog.DLog;
import sysutil.FbeUtil;
import sysutil.KeyStoreUtil;

public abstract class PreferenceCache {
    /**
     * Maps a preference key to its field description. It stays null until a caller assigns it.
     */
    public HashMap<String, FieldInfo> fieldMap;
    public String fileName;
    public SharedPreferences preferences;
    /**
     * Serializes commitChanges, so two callers never build and commit editors at the same time.
     */
    public final Object lock = new Object();
    public boolean initialized = false;

    public PreferenceCache() {
    }

    // Type codes: 1 String, 2 boolean, 3 short, 4 int, 5 long, 6 float, 7 Set.
    public static void putValue(SharedPreferences.Editor editor, String prefKey, int type, Object object) {
        switch (type) {
            case 1: {
                editor.putString(prefKey, (String) object);
                break;
            }
            case 2: {
                editor.putBoolean(prefKey, (Boolean) object);
                break;
            }
            case 3: {
                editor.putInt(prefKey, ((Number) object).intValue());
                break;
            }
            case 4: {
                editor.putInt(prefKey, (Integer) object);
                break;
            }
            case 5: {
                editor.putLong(prefKey, (Long) object);
                break;
            }
            case 6: {
                editor.putFloat(prefKey, (Float) object);
                break;
            }
            case 7: {
                editor.putStringSet(prefKey, (Set<String>) object);
                break;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (this.fieldMap != null) {
            for (Map.Entry<String, FieldInfo> entry : this.fieldMap.entrySet()) {
                String preKey = entry.getKey();
                FieldInfo fieldInfo = entry.getValue();
                // Each entry renders as fieldName@key:value; so a field host under key h holding
                // abc, in file dns, gives {host@h:abc;}->dns.xml.
                builder.append(fieldInfo.field.getName()).append("@").append(preKey).append(":");
                Object object = null;
                try {
                    fieldInfo.field.setAccessible(true);
                    object = fieldInfo.field.get(this);
                } catch (Throwable e) {
                    // unreadable field is shown as null
                }
                if (object instanceof Set<?>) {
                    builder.append(object.toString());
                } else {
                    builder.append(object);
                }
                builder.append(";");
            }
        }
        builder.append("}->").append(this.fileName).append(".xml");
        return builder.toString();
    }

    public final Object readValue(String key, int type, Object defaultValue) {
        SharedPreferences preference = preferences;
        Object result = preference;
        switch (type) {
            case 1: {
                result = preference.getString(key, (String)defaultValue);
                break;
            }
            case 2: {
                result = preference.getBoolean(key, (Boolean)defaultValue);
                break;
            }
            case 3: {
                // putValue stores short fields as ints, so they are read back with getInt.
                result = preference.getInt(key, (Integer) defaultValue);
                break;
            }
            case 4: {
                try {
                    result = preference.getInt(key, (Integer) defaultValue);
                }
                catch (ClassCastException e) {
                    if (DLog.logEnabled) {
                        DLog.writeLog(4, "Cache", "read key: " + key + ", type: " + type, e);
                    }
                    // A stored long makes getInt throw, so the key is read as a long. A default of
                    // Integer 5 becomes getLong(key, 5L), and any other default type falls back to
                    // 0.
                    long longValue = 0L;
                    if (defaultValue instanceof Integer) {
                        longValue = (Integer)defaultValue;
                    }
                    else if (defaultValue instanceof Long) {
                        longValue = (Long)defaultValue;
                    }
                    result = preference.getLong(key, longValue);
                }
                break;
            }
            case 5: {
                try {
                    result = preference.getLong(key, (Long)defaultValue);
                }
                catch (ClassCastException throwable) {
                    if (DLog.logEnabled) {
                        DLog.writeLog(4, "Cache", "read key: " + key + ", type: " + type, throwable);
                    }
                    // The reverse case: a stored int is read with getInt. A default of 7L is
                    // narrowed by intValue to 7, and other default types give 0.
                    int intValue = 0;
                    if (defaultValue instanceof Long) {
                        intValue = ((Long)defaultValue).intValue();
                    }
                    else if (defaultValue instanceof Integer) {
                        intValue = (Integer)defaultValue;
                    }
                    result = preference.getInt(key, intValue);
                }
                break;
            }
            case 6: {
                result = preference.getFloat(key, (Float)defaultValue);
                break;
            }
            case 7: {
                result = preference.getStringSet(key, (Set)defaultValue);
                break;
            }
            default:
                result = null;
        }
        return result;
    }

    public final SharedPreferences.Editor buildEditor() {
        SharedPreferences.Editor object;
        // Without a fieldMap no editor is created and null is returned, which commitChanges treats
        // as nothing to commit.
        if (this.fieldMap != null) {
            object = this.preferences.edit();
        } else {
            object = null;
        }
        if (object != null) {
            for (Map.Entry<String, FieldInfo> entry : this.fieldMap.entrySet()) {
                String preKey = entry.getKey();
                FieldInfo fieldInfo = entry.getValue();
                int type = fieldInfo.type;
                Object value = null;
                try {
                    fieldInfo.field.setAccessible(true);
                    value = fieldInfo.field.get(this);
                } catch (Throwable e) {
                    // unreadable field is written as null
                }
                // string fields of group 1 are stored encrypted
                if (value != null && (fieldInfo.group == 1) && (type == 1)) {
                    // Empty group 1 strings are skipped. An encryption failure is logged and that
                    // key is left out of the editor, so the value stored before survives the
                    // commit.
                    if (!TextUtils.isEmpty((String) value)) {
                        try {
                            putValue(object, preKey, type, KeyStoreUtil.encrypt((String) value));
                        } catch (Exception e) {
                            if (DLog.logEnabled) {
                                DLog.writeLog(6, "Cache", "config encrypt failed! field:" + fieldInfo.field.getName(), e);

                            }
                        }
                    }
                } else {
                   // Null group 1 strings also reach this branch and go through putValue without
                   // encryption.
                   putValue(object, preKey, type, value);
                }

            }
        }
        return object;
    }

    public final void commitChanges() {
        synchronized (lock) {
            SharedPreferences.Editor editor = buildEditor();
            if (editor != null) {
                // commit writes synchronously, and its returned success flag is ignored.
                editor.commit();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final HashMap<String, FieldInfo> collectAnnotatedFields() {
        Class<?> cls = getClass();
        HashMap<String, FieldInfo> hashMap = new HashMap<String, FieldInfo>();
        // Walks from the runtime class up to, but not including, PreferenceCache, so fields of
        // this base class are never mapped. A key repeated anywhere in the chain throws
        // IllegalArgumentException.
        while (cls != null && cls != PreferenceCache.class) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(PreferenceField.class)) {
                    PreferenceField keyField = field.getAnnotation(PreferenceField.class);
                    String key = keyField.value();
                    int group = keyField.group();
                    int type = 0;
                    // Annotated fields with an empty key are ignored.
                    if (!TextUtils.isEmpty(key)) {
                        if (hashMap.containsKey(key)) {
                            throw new IllegalArgumentException(" preference key: " + key + ", has exist!!");
                        }
                        // Types are compared exactly, so Integer or HashSet fields are rejected.
                        // Only String, boolean, short, int, long, float and fields declared as Set
                        // are accepted.
                        Class<?> typeCls = field.getType();
                        if (typeCls == String.class) {
                            type = 1;
                        } else if (typeCls == boolean.class) {
                            type = 2;
                        } else if (typeCls == short.class) {
                            type = 3;
                        } else if (typeCls == int.class) {
                            type = 4;
                        } else if (typeCls == long.class) {
                            type = 5;
                        } else if (typeCls == float.class) {
                            type = 6;
                        } else if (typeCls == Set.class) {
                            type = 7;
                        } else {
                            throw new IllegalArgumentException("Unsupported field type for: " + typeCls.getName());
                        }
                        hashMap.put(key, new FieldInfo(group, field, type));
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return hashMap;
    }

    public PreferenceCache(final Context context, String str) {
        String fileName = "";
        Class<?> typeCls = this.getClass();
        // Uses the first PreferenceFile found from the runtime class upward, stopping before
        // PreferenceCache.
        while (true) {
            if (typeCls.isAnnotationPresent(PreferenceFile.class)) {
                PreferenceFile preferenceFile = typeCls.getAnnotation(PreferenceFile.class);
                if (preferenceFile != null) {
                    fileName = preferenceFile.value();
                    break;
                }
            }
            typeCls = typeCls.getSuperclass();
            if (typeCls == null || typeCls == PreferenceCache.class) {
                break;
            }
        }
        // A file annotation of dns with the suffix user1 gives dns-user1. With no annotation, the
        // suffix alone is the name.
        if (!TextUtils.isEmpty(str)) {
            if (!TextUtils.isEmpty(fileName)) {
                fileName = fileName + "-" + str;
            } else {
                fileName = str;
            }
        }
        this.fileName = fileName;
        if (TextUtils.isEmpty(this.fileName)) {
            // With neither an annotation nor a suffix there is no name, so construction fails with
            // IllegalAccessError.
            throw new IllegalAccessError("must set preference file name!!");
        }
        try {
            // Mode 0 is MODE_PRIVATE. If this throws, preferences stays null, and later readValue
            // or buildEditor calls fail with NullPointerException.
            this.preferences = FbeUtil.getStorageContext(context).getSharedPreferences(this.fileName, 0);
        } catch (Exception e) {
            DLog.error("Cache", "Cache getSharedPreferences exception: " + e);
        }
    }

    /**
     * Runtime retention lets collectAnnotatedFields see this annotation by reflection. value is
     * the preference key, and group 1 marks String fields for encryption in buildEditor.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface PreferenceField {

        int group() default 0;

        String value() default "";
    }

    /**
     * The constructor reads this as the base file name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface PreferenceFile {

        String value() default "";
    }

    /**
     * Pairs a field with its annotation group and the type code used by putValue and readValue.
     */
    public static final class FieldInfo {
        public final int group;
        public final java.lang.reflect.Field field;
        public final int type;
        public Object value;


        public FieldInfo(int group, java.lang.reflect.Field f, int type) {
            this.group = group;
            this.field = f;
            this.type = type;
            this.value = null;
        }
    }
}
