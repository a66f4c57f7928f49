package unnamed;

import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.Gson;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;
  private Type type;

  GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, Type type) {
    this.gson = gson;
    this.adapter = adapter;
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // String, JSONObject and JsonElement targets are built straight from the text; other types go
    // through the mapper. Any parse failure returns null instead of throwing, and the body is
    // closed in every case.
    try {
      String str = value.string();
      if (type.equals(String.class)) return (T) str;
      if (type.equals(JSONObject.class))
        return (T) new JSONObject(str);
      if (type.equals(JsonElement.class))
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
