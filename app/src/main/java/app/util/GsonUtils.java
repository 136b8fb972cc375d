package app.util;

import com.google.gson.e_2;
import com.google.gson.f_2;
import com.google.gson.q;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.a_2;
import com.google.gson.stream.b_2;

/**
 * Gson 转换
 * 为 String、Integer、Double、Long 注册类型适配器：
 * 读取到 null 时返回空字符串或 0，写出 null 时写出空字符串或 0.
 */
public class GsonUtils {

    /**
     * Writes null as "" and reads a JSON null as ""; any exception while reading also yields ""
     * after printing its stack trace.
     */
    private static final q<String> STRING_ADAPTER = new q<String>() {
        @Override
        public void d(b_2 out, String value) {
            try {
                if (value == null) {
                    // Null never appears in the output for String; it becomes an empty string.
                    out.A("");
                } else {
                    out.A(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String b(a_2 in) {
            try {
                // A JSON null gives "", so callers never receive a null String.
                if (in.x() == JsonToken.NULL) {
                    in.t();
                    return "";
                }
                String value = in.v();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * Same pattern for Integer: null is written as 0 and read as 0; read failures also give 0.
     */
    private static final q<Integer> INTEGER_ADAPTER = new q<Integer>() {
        @Override
        public void d(b_2 out, Integer value) {
            try {
                if (value == null) {
                    out.x(0L);
                } else {
                    out.z(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Integer b(a_2 in) {
            try {
                if (in.x() == JsonToken.NULL) {
                    in.t();
                    return 0;
                }
                int value = in.p();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    /**
     * Double counterpart: null becomes 0.0 on both read and write.
     */
    private static final q<Double> DOUBLE_ADAPTER = new q<Double>() {
        @Override
        public void d(b_2 out, Double value) {
            try {
                if (value == null) {
                    out.w(0.0);
                } else {
                    out.z(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Double b(a_2 in) {
            try {
                if (in.x() == JsonToken.NULL) {
                    in.t();
                    return 0.0;
                }
                double value = in.o();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0.0;
        }
    };

    /**
     * Long counterpart: null becomes 0L on both read and write.
     */
    private static final q<Long> LONG_ADAPTER = new q<Long>() {
        @Override
        public void d(b_2 out, Long value) {
            try {
                if (value == null) {
                    out.x(0L);
                } else {
                    out.z(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Long b(a_2 in) {
            try {
                if (in.x() == JsonToken.NULL) {
                    in.t();
                    return 0L;
                }
                long value = in.q();
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0L;
        }
    };

    private static e_2 createGson() {
        f_2 builder = new f_2();
        builder.c(String.class, STRING_ADAPTER);
        builder.c(Integer.class, INTEGER_ADAPTER);
        builder.c(Double.class, DOUBLE_ADAPTER);
        builder.c(Long.class, LONG_ADAPTER);
        builder.d();
        return builder.b();
    }

    public static String toJson(Object object) {
        // A new converter is built on every call; the adapters are shared static instances.
        e_2 gson = createGson();
        return gson.m(object);
    }

}
