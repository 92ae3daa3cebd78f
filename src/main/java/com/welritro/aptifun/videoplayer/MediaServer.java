/*
 * Serves files from one cache folder to clients on the same device over a minimal HTTP/1.1 bound
 * to the loopback address. start binds serverSocket and launches a daemon accept loop in run,
 * which hands each connection to its own thread. serve reads the request line and headers with
 * readLine, resolves the target through cachedFile, and then either writes a 404 or lets send
 * stream the whole file or a byte range. stop closes the shared serverSocket, which ends the
 * accept loop, and start must come first because run and stop both use that field.
 */
package com.welritro.aptifun.videoplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP server (127.0.0.1) for cached tracks: GET /<cacheKey>?<params>_xvx_<path of the cached
 * copy> answers with that file (200, or 206 for a Range request), when the file is named cacheKey
 * and lies in the cache folder.
 */
public class MediaServer implements Runnable {
    /**
     * Matches a single "bytes=start-end" or open-ended "bytes=start-" spec only; a suffix range
     * such as "bytes=-500" or a list of ranges does not match, so send answers those with the
     * whole file and 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final int port;
    private final File folder;
    /**
     * Assigned only by start, so it stays null until start has run.
     */
    private ServerSocket serverSocket;

    public MediaServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "MediaServer");
        // A daemon thread does not keep the JVM alive once other threads end.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        // After stop closes the socket, accept throws, the catch swallows it, and this condition
        // then sees isClosed and ends the loop.
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                // Each connection gets its own thread, so a client reading a long file does not
                // hold up accepting the next one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            // The first line is the request line, e.g. "GET /song.wav?k=1_xvx_/dir/song.wav
            // HTTP/1.1"; headers are read up to the blank line or end of stream, and only a Range
            // header is kept, matched case-insensitively, with a later one replacing an earlier
            // one.
            String requestLine = readLine(in), range = null;
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); )
                if (line.toLowerCase().startsWith("range:"))
                    range = line.substring(6).trim();
            // parts[1] is the request target; a missing or one-word request line leaves file null
            // and yields the 404.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            File file = parts.length > 1 ? cachedFile(parts[1], folder) : null;
            OutputStream out = socket.getOutputStream();
            if (file == null) {
                // The 404 has no body, and Connection: close matches the socket being closed in
                // finally after every response.
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
            } else {
                send(out, file, range);
            }
            out.flush();
        } catch (IOException e) {
            // the player closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The cached copy named in the query after "_xvx_", if it is a file in folder named as the path
     * says.
     */
    private static File cachedFile(String target, File folder) throws IOException {
        // The target needs a '?' with "_xvx_" at or after it, and indexOf takes the first marker;
        // with no marker key is -1, which is below query, so null is returned.
        int query = target.indexOf('?'), key = target.indexOf("_xvx_");
        if (query < 0 || key < query)
            return null;
        // The key is the decoded text between the leading slash and the '?', e.g. "song.wav" for
        // "/song.wav?k=1_xvx_/dir/song.wav".
        String cacheKey = URLDecoder.decode(target.substring(1, query), "UTF-8");
        File file = new File(URLDecoder.decode(target.substring(key + 5), "UTF-8"));
        // Canonical forms resolve ".." and links before the parent is compared, so the path must
        // really sit in folder, and its file name must equal the key; a target
        // "/other.wav?..._xvx_<folder>/song.wav" fails the name check.
        return file.isFile() && file.getName().equals(cacheKey)
                && file.getCanonicalFile().getParentFile().equals(folder.getCanonicalFile()) ? file : null;
    }

    private static void send(OutputStream out, File file, String range) throws IOException {
        // The defaults cover the whole file: a 26-byte file gives start 0 and end 25.
        long length = file.length(), start = 0, end = length - 1;
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            // start is clamped to length and end to the last byte; for length 26, "bytes=4-" gives
            // 4-25/26 with Content-Length 22, and "bytes=4-100" also ends at 25.
            start = Math.min(Long.parseLong(m.group(1)), length);
            if (!m.group(2).isEmpty())
                end = Math.min(end, Long.parseLong(m.group(2)));
        }
        // Content-Length uses Math.max so a start clamped to length reports 0 instead of a
        // negative count; the Content-Type is the same for every file.
        out.write(((partial ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length + "\r\n"
                : "HTTP/1.1 200 OK\r\n") + "Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nContent-Length: "
                + Math.max(0, end - start + 1) + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            data.seek(start);
            byte[] buffer = new byte[16384];
            // left counts the bytes still owed; each read asks for at most the buffer size, so the
            // int cast cannot overflow, and a read of -1 stops early if the file became shorter.
            for (long left = end - start + 1; left > 0; ) {
                int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0)
                    break;
                out.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            data.close();
        }
    }

    /**
     * Reads one byte at a time, taking each as a char, so only ASCII lines come through intact;
     * '\r' is dropped, '\n' ends the line, and null comes back only when the stream ends before
     * any byte.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0)
                return line.length() == 0 ? null : line.toString();
            if (c != '\r')
                line.append((char) c);
        }
        return line.toString();
    }
}
