/*
 * Serves a catalog that lists the store itself at version 2 but has no update.json, and expects
 * the launcher's scan alone to download the store update and open its install, as SelfUpdateTest
 * checks.
 */
package com.alrevia;

import static com.alrevia.SelfUpdateTest.assertStoreUpdateInstalled;

import com.alrevia.host.Host;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ScanSelfUpdateTest extends HomeTestBase {

    @Test
    public void aCatalogWithANewerStoreDownloadsIt() throws Exception {
        // no update.json: only the scan can find the update
        Path data = serverData("img", "apk");
        String catalog = new String(Files.readAllBytes(Paths.get("target/server-data/catalog.json")));
        // The search text must match the example catalog's spacing exactly, or the version is not
        // changed.
        Files.write(data.resolve("catalog.json"), catalog.replace(
                "\"name\": \"Store\", \"version\": \"1\"", "\"name\": \"Store\", \"version\": \"2\"").getBytes());
        server = Host.startServer(data.toString());
        launch();
        assertStoreUpdateInstalled();
    }
}
