# Stand-in for the app's servers (sync, dictionary, audio), for runs and tests on this machine.
# Usage: python3 stubs/server.py CERTFILE KEYFILE   (serves 127.0.0.1:443 TLS and 127.0.0.1:80 plain)
import json, os, ssl, struct, subprocess, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=b"", ctype="text/plain; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply_json(self, obj):
        self.reply(200, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

    def do_POST(self):
        if urlsplit(self.path).path != "/apiidioms":
            return self.reply(404, b"not found\n")
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        arg = lambda k: form.get(k, [""])[0]
        kind = arg("type")
        if kind == "getLatestIdioms":
            since = arg("updated").strip()
            return self.reply_json([i for i in load("idioms.json") if not since or i["updated"] > since])
        if kind == "getMeanings":
            word = arg("word").strip().lower()
            return self.reply_json(load("dictionary.json").get(word, []) if word else [])
        self.reply(400, b"unknown type\n")

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/get_audios.php":
            return self.reply(404, b"not found\n")
        q = parse_qs(url.query).get("q", [""])[0].strip()
        if not q:
            return self.reply(400, b"missing q\n")
        try:
            wav = subprocess.run(["espeak-ng", "--stdout", "-v", "en-us", q],
                                 capture_output=True, check=True, timeout=30).stdout
        except (OSError, subprocess.SubprocessError) as e:
            return self.reply(500, f"espeak-ng failed: {e}\n".encode())
        if wav[:4] == b"RIFF" and wav[36:40] == b"data":  # espeak-ng leaves streaming sizes; fill in real ones
            wav = wav[:4] + struct.pack("<I", len(wav) - 8) + wav[8:40] + struct.pack("<I", len(wav) - 44) + wav[44:]
        self.reply(200, wav, "audio/wav")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.server.server_port, fmt % args))


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: server.py CERTFILE KEYFILE")
    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(sys.argv[1], sys.argv[2])
    # handshake lazily in the handler thread, so a stuck client cannot block accept()
    secure.socket = ctx.wrap_socket(secure.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    sys.stderr.write("serving on 127.0.0.1:80 and 127.0.0.1:443\n")
    try:
        secure.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
