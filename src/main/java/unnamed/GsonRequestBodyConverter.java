/*
 * A Retrofit converter that serializes a request value into a UTF-8 JSON request body, using a
 * given Gson and the type adapter for that value's type.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;
import com.google.gson.Gson;
import okio.Buffer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class GsonRequestBodyConverter<T> implements Converter {
  private final static MediaType MEDIA_TYPE = MediaType
          .parse("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final TypeAdapter<T> adapter;
  private final Gson gson;

  GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public Object convert(Object o) throws IOException {
    return writeBody((T) o);
  }

  public RequestBody writeBody(T value) throws IOException {
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the writer chain into the buffer. Reading the bytes before this could miss
    // data still held in the OutputStreamWriter.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteArray());
  }
}
