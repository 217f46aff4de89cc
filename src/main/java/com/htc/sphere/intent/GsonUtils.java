/*
 * Builds one shared Gson instance that turns Intent, Bundle, Uri and ComponentName objects into
 * JSON and back, so intents with extras can be stored or sent as text. The adapters reach each
 * other through the Gson context. An Intent's data, extras and component go to the Uri, Bundle and
 * ComponentName adapters, and a Bundle value that is an Intent, or a JSON object that looks like
 * one, goes back to the Intent adapter. Only the parts of an Intent that are set are written, and
 * reading restores a part only when its key is present. Bundle values come back typed by their
 * JSON form, so some types change in a round trip.
 */
package com.htc.sphere.intent;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Utility for Gson.
 */
public class GsonUtils {

    /**
     * Created on the first getGson call and reused afterwards; it is read and written only inside
     * the synchronized method.
     */
    private static Gson sGson;
    /**
     * Adapters are registered on this builder only during the first getGson call, because sGson is
     * non-null on every later call.
     */
    private static final GsonBuilder BUILDER = new GsonBuilder();

    /**
     * Get Gson object.
     *
     * @return Gson object
     */
    public static synchronized Gson getGson() {
        if (sGson == null) {
            BUILDER.registerTypeAdapter(ComponentName.class, new ComponentNameAdapter());
            BUILDER.registerTypeAdapter(Intent.class, new IntentAdapter());
            BUILDER.registerTypeAdapter(Uri.class, new UriAdapter());
            BUILDER.registerTypeAdapter(Bundle.class, new BundleAdapter());

            // Registration must come before create, since the built Gson keeps only the adapters
            // present at that moment.
            sGson = BUILDER.create();
        }
        return sGson;
    }

    private static final class IntentAdapter implements InstanceCreator<Intent>, JsonDeserializer<Intent>, JsonSerializer<Intent> {

        private static final String ARG_ACTION = "intent-action";
        private static final String ARG_DATA = "intent-data";
        private static final String ARG_EXTRAS = "intent-extras";
        private static final String ARG_COMPONENT = "intent-component";
        private static final String ARG_FLAG = "intent-flag";
        private static final String ARG_TYPE = "intent-type";
        private static final String ARG_PACKAGE = "intent-package";

        /**
         * True when the object holds any of six of the intent keys; BundleAdapter uses this to
         * tell a serialized Intent apart from other JSON objects.
         */
        private final static boolean isIntent(JsonObject json) {
            return (json.has(ARG_ACTION) ||
                    json.has(ARG_DATA) ||
                    json.has(ARG_EXTRAS) ||
                    json.has(ARG_COMPONENT) ||
                    json.has(ARG_FLAG) ||
                    json.has(ARG_TYPE));
        }

        @Override
        public Intent createInstance(Type type) {
            return new Intent();
        }
        
        @Override
        public JsonElement serialize(Intent intent, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();

            String action = intent.getAction();
            Uri data = intent.getData();
            Bundle extras = intent.getExtras();
            String mimetype = intent.getType();
            ComponentName component = intent.getComponent();
            String pkgName = intent.getPackage();
            int flag = intent.getFlags();

            // Defaults are left out: flags of 0 and null parts write no key, and deserialize
            // leaves a part at its default when its key is absent.
            if (flag != 0) {
                json.addProperty(ARG_FLAG, flag);
            }
            if (action != null) {
                json.addProperty(ARG_ACTION, action);
            }
            if (data != null) {
                // Dispatches to UriAdapter, which produces a plain string.
                json.add(ARG_DATA, context.serialize(data, Uri.class));
            }
            if (extras != null) {
                // Dispatches to BundleAdapter, which may recurse back into this adapter for Intent
                // extras.
                json.add(ARG_EXTRAS, context.serialize(extras, Bundle.class));
            }
            if (component != null) {
                // Dispatches to ComponentNameAdapter, which produces a two-element array.
                json.add(ARG_COMPONENT, context.serialize(component, ComponentName.class));
            }
            if (mimetype != null) {
                json.addProperty(ARG_TYPE, mimetype);
            }
            if (pkgName != null) {
                json.addProperty(ARG_PACKAGE, pkgName);
            }

            return json;
        }

        @Override
        public Intent deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            JsonObject myJson = json.getAsJsonObject();
            // Built directly rather than through createInstance, and each part is applied only
            // when its key is present.
            Intent intent = new Intent();
            
            if (myJson.has(ARG_FLAG)) {
                int flag = myJson.getAsJsonPrimitive(ARG_FLAG).getAsInt();
                if (flag != 0) {
                    intent.setFlags(flag);
                }
            }
            
            if (myJson.has(ARG_ACTION)) {
                String action = myJson.getAsJsonPrimitive(ARG_ACTION).getAsString();
                if (action != null) {
                    intent.setAction(action);
                }
            }
            // Data and type are gathered first and applied together below.
            Uri data = null;
            if (myJson.has(ARG_DATA)) {
                data = context.deserialize(myJson.get(ARG_DATA), Uri.class);
            }

            String mimetype = null;
            if (myJson.has(ARG_TYPE)) {
                mimetype = myJson.getAsJsonPrimitive(ARG_TYPE).getAsString();
            }

            // Android's setData clears the type and setType clears the data, so when both are
            // present they must go through setDataAndType; setting them one after the other would
            // lose the first.
            if (data != null) {
                if (mimetype != null) {
                    intent.setDataAndType(data, mimetype);
                } else {
                    intent.setData(data);
                }
            } else {
                if (mimetype != null) {
                    intent.setType(mimetype);
                }
            }

            if (myJson.has(ARG_EXTRAS)) {
                Bundle extras = context.deserialize(myJson.get(ARG_EXTRAS), Bundle.class);
                if (extras != null) {
                    // putExtras merges these entries into the intent's existing extras.
                    intent.putExtras(extras);
                }
            }

            if (myJson.has(ARG_COMPONENT)) {
                ComponentName component = context.deserialize(myJson.get(ARG_COMPONENT), ComponentName.class);
                if (component != null) {
                    intent.setComponent(component);
                }
            }

            if (myJson.has(ARG_PACKAGE)) {
                String pkgName = myJson.getAsJsonPrimitive(ARG_PACKAGE).getAsString();
                // An empty package string is ignored, leaving the package unset.
                if(!TextUtils.isEmpty(pkgName)) {
                   intent.setPackage(pkgName);
                }
            }

            return intent;
        }
    }

    private static final class UriAdapter implements InstanceCreator<Uri>, JsonDeserializer<Uri>, JsonSerializer<Uri> {
        @Override
        public Uri createInstance(Type type) {
                // Uri is abstract, so the shared empty constant is returned instead of a new
                // object.
                return Uri.EMPTY;
        }

        @Override
        public JsonElement serialize(Uri uri, Type typeOfSrc, JsonSerializationContext context) {
            // The round trip goes through the string form: a Uri written as tel:123 comes back
            // from Uri.parse as an equal Uri.
            return new JsonPrimitive(uri.toString());
        }
        
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.getAsString());
        }
    }
    
    private static final class BundleAdapter implements InstanceCreator<Bundle>, JsonDeserializer<Bundle>, JsonSerializer<Bundle> {

        @Override
        public Bundle createInstance(Type type) {
            return new Bundle();
        }

        @Override
        public JsonElement serialize(Bundle bundle, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = new JsonObject();
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                // Each value is looked up by key, and its runtime class picks the JSON form below.
                Object value = bundle.get(key);
                
                // Intent is checked first so it goes through IntentAdapter and keeps the intent-*
                // layout that deserialize recognises.
                if(value instanceof Intent) {
                    json.add(key, context.serialize(value, Intent.class));
                } else if(value instanceof String) {
                    json.addProperty(key, (String)value);
                } else if(value instanceof Number) {
                    // Any Number subtype becomes a JSON number and loses its Java type;
                    // deserialize assigns a type again.
                    json.addProperty(key, (Number)value);
                } else if(value instanceof Boolean) {
                    json.addProperty(key, (Boolean)value);
                } else {
                    // Other values use Gson's default handling for their runtime type: a String[]
                    // becomes a JSON array of strings, which deserialize turns back into a string
                    // array, and a null value becomes JSON null.
                    json.add(key, context.serialize(value));
                }
            }
            return json;
        }
        
        @Override
        public Bundle deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            Bundle bundle = new Bundle();
            JsonObject myJson = json.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = myJson.entrySet();
            // Each entry is put according to its JSON kind; entries holding JSON null, or an
            // object without intent keys, are skipped without error.
            for(Map.Entry<String, JsonElement> entry : entrySet) {
                    String key = entry.getKey();
                    JsonElement element = entry.getValue();
                    if(element.isJsonPrimitive()) {
                            JsonPrimitive primitive = element.getAsJsonPrimitive();
                            if(primitive.isBoolean()) {
                                    bundle.putBoolean(key, primitive.getAsBoolean());
                            } else if(primitive.isNumber()) {
                                    Number number = primitive.getAsNumber();
                                    // An Integer, Long, Float or Double keeps its type. A number
                                    // parsed from JSON text has none: a whole number is stored as
                                    // an int, or a long outside the int range, any other as a
                                    // double.
                                    if(number instanceof Integer) {
                                            bundle.putInt(key, primitive.getAsInt());
                                    } else if(number instanceof Long) {
                                            bundle.putLong(key, primitive.getAsLong());
                                    } else if(number instanceof Float) {
                                            bundle.putFloat(key, primitive.getAsFloat());
                                    } else if(number instanceof Double) {
                                            bundle.putDouble(key, primitive.getAsDouble());
                                    } else if(!primitive.getAsString().matches("-?\\d+")) {
                                            bundle.putDouble(key, primitive.getAsDouble());
                                    } else if(number.longValue() == number.intValue()) {
                                            bundle.putInt(key, primitive.getAsInt());
                                    } else {
                                            bundle.putLong(key, primitive.getAsLong());
                                    }
                            } else if(primitive.isString()) {
                                    bundle.putString(key, primitive.getAsString());
                            }
                    } else if(element.isJsonObject() && IntentAdapter.isIntent(element.getAsJsonObject())) {
                            // Routed to IntentAdapter and stored as a Parcelable, which Intent is.
                            Intent intent = context.deserialize(element, Intent.class);
                            bundle.putParcelable(key, intent);
                    } else if(element.isJsonArray()) {
                            //Handle an Array of Strings
                            JsonArray ja = element.getAsJsonArray();
                            if(ja != null) {
                                    ArrayList<String> strList = new ArrayList<String>();
                                    // Each element is read with getAsString, so numbers and
                                    // booleans become their text: [1, true] gives {"1", "true"}.
                                    for(int i = 0; i < ja.size(); i++){
                                            try {
                                                    String str = ja.get(i).getAsString();
                                                    strList.add(str);
                                            } catch(ClassCastException e) {
                                                    e.getStackTrace();
                                            }
                                    }
                                    // An array that yields no strings, including an empty one,
                                    // adds no key to the bundle.
                                    if(strList != null && strList.size() > 0){
                                            String[] strArray = new String[strList.size()];
                                            strList.toArray(strArray);
                                            bundle.putStringArray(key, strArray);
                                    }
                            }
                    }
            }
            return bundle;
        }
    }

    private static final class ComponentNameAdapter implements JsonDeserializer<ComponentName>, JsonSerializer<ComponentName> {

        @Override
        public JsonElement serialize(ComponentName cname, Type typeOfSrc, JsonSerializationContext context) {
            // Written as [packageName, className], the order deserialize relies on.
            JsonArray ja = new JsonArray();
            JsonPrimitive cpn = new JsonPrimitive(cname.getPackageName());
            JsonPrimitive ccn = new JsonPrimitive(cname.getClassName());
            ja.add(cpn);
            ja.add(ccn);
            return ja;
        }

        @Override
        public ComponentName deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            JsonArray ja = json.getAsJsonArray();

            // Index 0 must be the package and index 1 the class; an array with fewer than two
            // elements throws from get.
            String pn = ja.get(0).getAsString();
            String cn = ja.get(1).getAsString();

            ComponentName cname = new ComponentName(pn, cn);
            
            return cname;
        }
    }

}
