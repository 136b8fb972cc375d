/*
 * Serializes objects to JSON with a Gson that turns null Strings, Integers, Doubles and Longs into
 * "" or 0 instead of JSON null. The four adapters work alike in both directions. Reading a JSON
 * null consumes it and returns the default. Any exception during a read or write is printed and
 * swallowed, and a failed read also returns the default. createGson registers the adapters on a
 * new builder with serializeNulls, and toJson builds a fresh Gson from it on every call.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Gson 转换
 * 为 String、Integer、Double、Long 注册类型适配器：
 * 读取到 null 时返回空字符串或 0，写出 null 时写出空字符串或 0.
 */
public class GsonUtils {

    /**
     * Reads also accept JSON numbers, because nextString returns them as text: for example, 12
     * reads as "12".
     */
    private static final TypeAdapter<String> STRING_ADAPTER = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) {
            try {
                if (value == null) {
                    out.value("");
                } else {
                    out.value(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return "";
                }
                return in.nextString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * nextInt also parses quoted numbers, so "5" reads as 5, while 3.5 or a value beyond int range
     * throws and reads as 0.
     */
    private static final TypeAdapter<Integer> INTEGER_ADAPTER = new TypeAdapter<Integer>() {
        @Override
        public void write(JsonWriter out, Integer value) {
            try {
                if (value == null) {
                    // Null is written through the long overload, and the JSON text matches an int
                    // 0.
                    out.value(0L);
                } else {
                    out.value(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Integer read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0;
                }
                return in.nextInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    private static final TypeAdapter<Double> DOUBLE_ADAPTER = new TypeAdapter<Double>() {
        @Override
        public void write(JsonWriter out, Double value) {
            try {
                if (value == null) {
                    out.value(0.0);
                } else {
                    out.value(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Double read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0.0;
                }
                return in.nextDouble();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0.0;
        }
    };

    private static final TypeAdapter<Long> LONG_ADAPTER = new TypeAdapter<Long>() {
        @Override
        public void write(JsonWriter out, Long value) {
            try {
                if (value == null) {
                    out.value(0L);
                } else {
                    out.value(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Long read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0L;
                }
                // A number outside long range, such as 9223372036854775808, throws and reads as
                // 0L.
                return in.nextLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0L;
        }
    };

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Registered only for the boxed classes, so primitive int, double and long fields keep
        // Gson's default handling.
        builder.registerTypeAdapter(String.class, STRING_ADAPTER);
        builder.registerTypeAdapter(Integer.class, INTEGER_ADAPTER);
        builder.registerTypeAdapter(Double.class, DOUBLE_ADAPTER);
        builder.registerTypeAdapter(Long.class, LONG_ADAPTER);
        // Null values of other types are written as JSON null instead of being left out.
        builder.serializeNulls();
        return builder.create();
    }

    /**
     * A new builder and Gson are created on each call, and nothing is cached between calls.
     */
    public static String toJson(Object object) {
        Gson gson = createGson();
        return gson.toJson(object);
    }

}
