// Stand-in for a JSON writer under a renamed name (the shape of new Gson().toJson); Gson writes, with
// field names taken from @JsonName where a field has one.
package serializer;

import annotations.JsonName;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonSerializer {

    private final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonName name = field.getAnnotation(JsonName.class);
                return name != null ? name.value() : field.getName();
            })
            .create();

    public JsonSerializer() {
    }

    public String toJson(Object source) {
        return gson.toJson(source);
    }
}
