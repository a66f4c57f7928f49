package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Converter factory that shares one JsonMapper across every request and response type.
 */
public class GsonConverterFactory extends Converter.Factory {
  private final JsonMapper gson;

  private GsonConverterFactory(JsonMapper gson) {
    // A null mapper fails here at construction, not at the first conversion.
    if (gson == null) {
      throw new NullPointerException("gson == null");
    }
    this.gson = gson;
  }

  /**
   * Create an instance using a default {@link JsonMapper} instance for
   * conversion.
   */
  public static GsonConverterFactory create() {
    return create(new JsonMapper());
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
          Annotation[] annotations, Retrofit retrofit) {
    // The adapter is looked up from the declared type. The response converter also keeps that type
    // so it can treat String, JSONObject and JsonNode separately.
    JsonTypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter, type);
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(
          Type type, Annotation[] parameterAnnotations,
          Annotation[] methodAnnotations, Retrofit retrofit
  ) {
    JsonTypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(JsonMapper gson) {
    return new GsonConverterFactory(gson);
  }
}
