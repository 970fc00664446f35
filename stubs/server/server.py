#!/usr/bin/env python3
"""Stand-in for the app's content server and push server (the real ones can't be had here).

Serves stubs/server/content/ as static files (python3's http.server does the serving) and answers the push
endpoint /push/android_pns.php: ?task=register and ?task=unregister (parameters in the query string, the same
string posted as the body) record or drop the device's registration_id and answer 200; ?task=list answers the
registered ids, one a line.

    python3 stubs/server/server.py [PORT]      (default 18080, the port the app's settings name)
"""
import functools
import http.server
import os
import sys
import urllib.parse

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
CONTENT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "content")
PUSH_PATH = "/push/android_pns.php"
registrations = {}


class Handler(http.server.SimpleHTTPRequestHandler):

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)[:size]
                if not size:
                    return data
                data += chunk
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def push(self):
        url = urllib.parse.urlsplit(self.path)
        params = dict(urllib.parse.parse_qsl(url.query))
        params.update(urllib.parse.parse_qsl(self.body().decode("utf-8")))
        task = params.get("task")
        reg_id = params.get("registration_id", "")
        if task == "register" and reg_id:
            registrations[reg_id] = params
        elif task == "unregister":
            registrations.pop(reg_id, None)
        elif task != "list":
            self.send_error(400, "unknown task")
            return
        body = "".join(r + "\n" for r in registrations).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if urllib.parse.urlsplit(self.path).path == PUSH_PATH:
            self.push()
        else:
            super().do_GET()

    def do_POST(self):
        if urllib.parse.urlsplit(self.path).path == PUSH_PATH:
            self.push()
        else:
            self.send_error(404)


if __name__ == "__main__":
    server = http.server.ThreadingHTTPServer(("127.0.0.1", PORT), functools.partial(Handler, directory=CONTENT))
    print(f"serving {CONTENT} on http://localhost:{PORT}/", flush=True)
    server.serve_forever()
