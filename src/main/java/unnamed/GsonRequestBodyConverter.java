package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Writes a request object as a UTF-8 JSON body, using the adapter for its declared type.
 */
public class GsonRequestBodyConverter<T> implements Converter {
  private final static MediaType MEDIA_TYPE = MediaType
          .a("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final JsonTypeAdapter<T> adapter;
  private final JsonMapper gson;

  GsonRequestBodyConverter(JsonMapper gson, JsonTypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public Object convert(Object o) throws IOException {
    return writeBody((T) o);
  }

  public RequestBody writeBody(T value) throws IOException {
    BodyBuffer buffer = new BodyBuffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonStreamWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the writer's buffered characters into the buffer. Reading the bytes before
    // this would lose them.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteArray());
  }
}
