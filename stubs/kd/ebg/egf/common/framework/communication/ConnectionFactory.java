// Stand-in for the gateway framework's connection factory: one front proxy, one HTTP POST per request.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.Duration;

public class ConnectionFactory {

    private String host;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Posts the request in the given charset and returns the reply body read in the same charset.
     */
    public String send(String request, String charsetName) throws IOException {
        Charset charset = Charset.forName(charsetName);
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create("http://" + host + ":" + port + "/"))
                .timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString(request, charset)).build();
        try {
            HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                    .send(httpRequest, HttpResponse.BodyHandlers.ofString(charset));
            if (response.statusCode() != 200) {
                throw new IOException("front proxy answered HTTP " + response.statusCode() + ": " + response.body());
            }
            return response.body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
