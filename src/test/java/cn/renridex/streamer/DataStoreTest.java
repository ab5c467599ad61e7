package cn.renridex.streamer;

import static org.junit.Assert.*;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The given ObjectBox model stores and finds connections. */
public class DataStoreTest {

    @Test
    public void connectionsRoundTripThroughTheGivenModel() throws Exception {
        File dir = Files.createTempDirectory("objectbox").toFile();
        try (BoxStore store = MyObjectBox.builder().directory(dir).build()) {
            Box<Connection> box = store.boxFor(Connection.class);
            Connection c = new Connection();
            c.name = "studio";
            c.url = "srt://127.0.0.1:9000";
            c.active = true;
            c.latency = 2000;
            c.username = null;
            long id = box.put(c);
            assertEquals(id, c.id);
            Connection other = new Connection();
            other.name = "backup";
            other.url = "rtmp://127.0.0.1/live/key";
            box.put(other);

            List<Connection> active = box.query().equal(Connection_.active, true).build().find();
            assertEquals(1, active.size());
            Connection read = active.get(0);
            assertEquals("studio", read.name);
            assertEquals("srt://127.0.0.1:9000", read.url);
            assertEquals(2000, read.latency);
            assertNull(read.username);
            assertEquals(2, box.count());
        } finally {
            BoxStore.deleteAllFiles(dir);
        }
    }
}
