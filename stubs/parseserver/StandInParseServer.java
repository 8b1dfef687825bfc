// Stand-in for the game's Parse server (a game's server, not rebuilt): it answers the Parse SDK's query
// requests itself, nothing goes to the network, with the rows it was given that match the where's equalities.
package parseserver;

import com.parse.http.ParseHttpRequest;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandInParseServer implements ParseNetworkInterceptor {
	private final Map<String, List<JSONObject>> rows = new HashMap<String, List<JSONObject>>();

	public StandInParseServer add(String className, JSONObject row) {
		if (!rows.containsKey(className)) {
			rows.put(className, new ArrayList<JSONObject>());
		}
		rows.get(className).add(row);
		return this;
	}

	@Override
	public ParseHttpResponse intercept(Chain chain) throws IOException {
		ParseHttpRequest request = chain.getRequest();
		String className = request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		request.getBody().writeTo(body);
		try {
			// Only where is read; a Parse server also applies limit, skip and order.
			JSONObject where = new JSONObject(new JSONObject(body.toString("UTF-8")).optString("where", "{}"));
			JSONArray results = new JSONArray();
			List<JSONObject> candidates = rows.get(className);
			for (int i = 0; candidates != null && i < candidates.size(); i++) {
				if (matches(candidates.get(i), where)) {
					results.put(candidates.get(i));
				}
			}
			byte[] content = new JSONObject().put("results", results).toString().getBytes("UTF-8");
			return new ParseHttpResponse.Builder().setStatusCode(200).setContentType("application/json")
					.setContent(new ByteArrayInputStream(content)).setTotalSize(content.length).build();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static boolean matches(JSONObject row, JSONObject where) {
		for (Iterator<String> keys = where.keys(); keys.hasNext();) {
			String key = keys.next();
			// A JSONObject value, as in an operator such as $in, never equals here; a Parse server
			// evaluates it.
			if (!where.opt(key).equals(row.opt(key))) {
				return false;
			}
		}
		return true;
	}
}
