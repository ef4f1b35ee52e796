package fr.arnaudguyon.xmltojsonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.callavia.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class XmlToJsonTest {

    @Test
    public void liveScheduleReadsAsMainRepositoryImplReadsIt() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<channel id=\"live\">\n"
                + "  <title>Live</title>\n"
                + "  <schedule>\n"
                + "    <instance start=\"2024-05-01T08:00:00Z\" end=\"2024-05-01T09:00:00Z\" duration=\"60\">\n"
                + "      <title>Morning news</title>\n"
                + "    </instance>\n"
                + "    <instance start=\"2024-05-01T18:00:00Z\" end=\"2024-05-01T18:30:00Z\" duration=\"30\">Evening</instance>\n"
                + "  </schedule>\n"
                + "</channel>";

        // The same steps as MainRepositoryImpl.getLiveVideoSchedule.
        String json = new XmlToJson.Builder(xml).build().toJson().toString();
        JsonObject channel = new Gson().fromJson(json, JsonObject.class).getAsJsonObject("channel");
        JsonArray instance = channel.getAsJsonObject("schedule").getAsJsonArray("instance");

        assertEquals("live", channel.get("id").getAsString());
        assertEquals("Live", channel.get("title").getAsString());
        assertEquals(2, instance.size());
        JsonObject first = instance.get(0).getAsJsonObject();
        assertEquals("2024-05-01T08:00:00Z", first.get("start").getAsString());
        assertEquals("2024-05-01T09:00:00Z", first.get("end").getAsString());
        assertTrue(first.getAsJsonPrimitive("duration").isNumber());
        assertEquals(60, first.get("duration").getAsInt());
        assertEquals("Morning news", first.get("title").getAsString());
        JsonObject second = instance.get(1).getAsJsonObject();
        assertEquals("2024-05-01T18:00:00Z", second.get("start").getAsString());
        assertEquals("Evening", second.get("content").getAsString());
    }
}
