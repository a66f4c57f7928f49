package unnamed;

import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.Gson;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.Converter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that shares one Gson across every request and response type.
 */
public class GsonConverterFactory extends Converter.Factory {
  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    // A null mapper fails here at construction, not at the first conversion.
    if (gson == null) {
      throw new NullPointerException("gson == null");
    }
    this.gson = gson;
  }

  /**
   * Create an instance using a default {@link Gson} instance for
   * conversion.
   */
  public static GsonConverterFactory create() {
    return create(new Gson());
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
          Annotation[] annotations, Retrofit retrofit) {
    // The adapter is looked up from the declared type. The response converter also keeps that type
    // so it can treat String, JSONObject and JsonElement separately.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter, type);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(
          Type type, Annotation[] parameterAnnotations,
          Annotation[] methodAnnotations, Retrofit retrofit
  ) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    return new GsonConverterFactory(gson);
  }
}
