package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final JsonMapper gson;
  private final JsonTypeAdapter<T> adapter;
  private Type type;

  GsonResponseBodyConverter(JsonMapper gson, JsonTypeAdapter<T> adapter, Type type) {
    this.gson = gson;
    this.adapter = adapter;
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // String, JSONObject and JsonNode targets are built straight from the text; other types go
    // through the mapper. Any parse failure returns null instead of throwing, and the body is
    // closed in every case.
    try {
      String str = value.string();
      if (type.equals(String.class)) return (T) str;
      if (type.equals(JSONObject.class))
        return (T) new JSONObject(str);
      if (type.equals(JsonNode.class))
        return (T) new JsonParser().parse(str);
      return gson.fromJson(str, type);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      value.close();
    }
    return null;
  }
}
