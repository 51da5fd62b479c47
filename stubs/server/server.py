#!/usr/bin/env python3
"""Stand-in for the store maker's server, which can't be had here.

    python3 server.py PORT DATA_DIR

Listens on 127.0.0.1:PORT. A POST to /api answers by the request's "method":
  1-1-5                 the catalog, DATA_DIR/catalog.json, with relative "img" and "url" made
                        absolute on this server's own address;
  1-1-2, 1-1-3, 1-1-9   activation, login and heartbeat: always refused, as a licence server
                        stand-in must, while telling the client this server's hosts (data.server);
  anything else         an error answer.
A GET serves the files of DATA_DIR (APKs, icons, update.json) with their length.
It stops when its standard input closes, so it does not outlive the program that started it.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

API_PATH = "/api"
REFUSED = {"code": 10014, "msg": "This device is not activated"}


class Handler(BaseHTTPRequestHandler):
    def origin(self):
        return "http://127.0.0.1:%d" % self.server.server_address[1]

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, answer):
        self.send(200, json.dumps(answer).encode("utf-8"), "application/json; charset=utf-8")

    def absolute(self, path):
        if not path or path.startswith("http://") or path.startswith("https://"):
            return path
        return self.origin() + "/" + path.lstrip("/")

    def catalog(self):
        with open(os.path.join(self.server.data_dir, "catalog.json"), encoding="utf-8") as f:
            root = json.load(f)
        for group in root.get("data", []):
            for app in group.get("item", []):
                for key in ("img", "url"):
                    if key in app:
                        app[key] = self.absolute(app[key])
        return root

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        try:
            method = json.loads(self.rfile.read(length) or b"{}").get("method")
        except ValueError:
            method = None
        if self.path != API_PATH:
            self.send(404, b"404 Not Found", "text/plain")
        elif method == "1-1-5":
            self.send_json(self.catalog())
        elif method in ("1-1-2", "1-1-3", "1-1-9"):
            server = {"api": API_PATH, "hosts": [{"url": self.origin()}]}
            self.send_json(dict(REFUSED, data={"server": server}))
        else:
            self.send_json({"code": 10001, "msg": "unknown method %s" % method})

    def do_GET(self):
        root = os.path.abspath(self.server.data_dir)
        path = os.path.normpath(os.path.join(root, self.path.split("?")[0].lstrip("/")))
        if not path.startswith(root + os.sep) or not os.path.isfile(path):
            self.send(404, b"404 Not Found", "text/plain")
            return
        with open(path, "rb") as f:
            body = f.read()
        kind = "application/json" if path.endswith(".json") else "application/octet-stream"
        self.send(200, body, kind)


def main():
    port, data_dir = int(sys.argv[1]), sys.argv[2]
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.data_dir = data_dir
    print("stand-in server on http://127.0.0.1:%d serving %s" % (port, data_dir), flush=True)
    threading.Thread(target=lambda: (sys.stdin.read(), httpd.shutdown()), daemon=True).start()
    httpd.serve_forever()


if __name__ == "__main__":
    main()
