// Stands in for the host: the management node's command line, one API call per line, each answer as JSON.
package org.fenlario.management;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.header.longjob.LongJobState;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;

public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        ManagementNode node = new ManagementNode();
        node.start(new File(Platform.getSetting("dataDir")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(node.call(line));
            }
        }
        // A node outlives its command line: the long jobs it took (an upload's image import) finish before it stops.
        while (Q.New(LongJobVO.class).notIn(LongJobVO_.state, LongJobState.finalStates).isExists()) {
            Thread.sleep(200);
        }
        node.stop();
    }
}
