#!/usr/bin/env python3
"""Stand-in for the event host's web services, which can't be had here. Usage: eventhost.py OUT_DIR [DATA_DIR]

Makes a certificate for the app's host name, a trust store and a hosts file in OUT_DIR; given DATA_DIR,
serves HTTPS on 127.0.0.1:443 from it and keeps what the app sends in its kept.json."""
import http.server, io, json, os, sqlite3, ssl, subprocess, sys, tempfile, threading, time, zipfile
from urllib.parse import parse_qs, urlparse

HOST = "s2.eventhost.example"
lock = threading.Lock()


def make_files(out):
    os.makedirs(out, exist_ok=True)
    cert, key, store = (os.path.join(out, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if not os.path.exists(store):
        for command in (["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-keyout", key, "-out",
                         cert, "-subj", "/CN=" + HOST, "-addext", "subjectAltName=DNS:" + HOST],
                        ["keytool", "-importcert", "-noprompt", "-alias", "eventhost", "-file", cert, "-keystore", store,
                         "-storetype", "PKCS12", "-storepass", "changeit"]):
            subprocess.run(command, check=True, capture_output=True)
    with open(os.path.join(out, "hosts"), "w") as f:
        f.write("127.0.0.1 localhost\n127.0.0.1 %s\n" % HOST)
    return cert, key


class Handler(http.server.BaseHTTPRequestHandler):
    data = None

    def path_of(self, *parts):
        return os.path.join(self.data, *(os.path.basename(p) for p in parts))

    def read_json(self, *parts):
        path = self.path_of(*parts)
        return json.load(open(path)) if os.path.exists(path) else {}

    def show_db(self, show):
        db = sqlite3.connect(":memory:")
        db.executescript(open(self.path_of("shows", show, "show.sql")).read())
        return db

    def files(self, *parts):
        folder = self.path_of(*parts)
        return [{"NAME": n, "URL": "https://%s/files/%s/%s" % (HOST, "/".join(parts), n)}
                for n in (sorted(os.listdir(folder)) if os.path.isdir(folder) else [])]

    def answer(self, q, body):
        method, show, user = q.get("method"), q.get("show_key", ""), q.get("user_key", "")
        clients = self.read_json("clients.json")
        if method == "client_server":
            return {"SERVER": "https://%s/webservices/app/mobile_services_ios7.cfc" % HOST, "SHOWS": clients[q["client_key"]]}
        if method == "client_shows":
            return {"DATA": clients[q["client_key"]]}
        if method == "show_listing":
            return {"DATA": sum(clients.values(), [])}
        if method in ("show_db", "sync_file", "polling_file"):
            return self.zipped(self.show_db(show), method)
        if method == "splash_list":
            return {"DATA": [[os.path.splitext(f["NAME"])[0], time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(os.path.getmtime(
                self.path_of("shows", show, "files", "splash", f["NAME"]))))] for f in self.files("shows", show, "files", "splash")]}
        if method == "splash_image":
            return ("/files/shows/%s/files/splash/%s.png" % (show, q["file_key"]),)
        if method == "document":
            row = self.show_db(show).execute("select custom_text3 from sup_mast where key_id = ?", (q["doc_key"],)).fetchone()
            return ("/files/shows/%s/files/docs/%s" % (show, row[0]),) if row else None
        if method in ("show_images", "user_images"):
            return {"DATA": self.files("shows", show, "files", "images") if method == "show_images" else self.files("users", user, "images")}
        if method == "on_demand":
            return {"WATCHED": False, "PASSED": False, **self.read_json("users", user, "user.json").get("on_demand", {}).get(q["session_key"], {})}
        with lock:
            kept = self.read_json("kept.json")
            result = self.keep(method, q, body, kept, user)
            with open(self.path_of("kept.json"), "w") as f:
                json.dump(kept, f, indent=1)
            return result

    def zipped(self, db, method):
        """The database as a zipped file; the polling file holds the polling tables, the sync file the others."""
        for (name,) in db.execute("select name from sqlite_master where type = 'table'").fetchall():
            if method != "show_db" and name.startswith("pol_") != (method == "polling_file"):
                db.execute('drop table "%s"' % name)
        db.commit()
        with tempfile.TemporaryDirectory() as tmp:
            target = sqlite3.connect(os.path.join(tmp, "show.sqlite"))
            db.backup(target)
            target.close()
            out = io.BytesIO()
            with zipfile.ZipFile(out, "w") as z:
                z.write(os.path.join(tmp, "show.sqlite"), "show.sqlite")
        return out.getvalue()

    def keep(self, method, q, body, kept, user):
        if method == "user_sync":
            held = kept.setdefault("users", {}).setdefault(user, {})
            for table, rows in list(self.read_json("users", user, "user.json").get("rows", {}).items()) + list(body.items()):
                held.setdefault(table, {}).update((row["key_id"], row) for row in rows)
            return {t: [r for r in rows.values() if r.get("show_id") == q.get("show_key")] for t, rows in held.items()}
        if method == "poll_answers":
            kept.setdefault("poll_answers", {}).setdefault(user, {}).update((r["key_id"], r) for r in body)
        elif method == "analytics":
            kept.setdefault("analytics", []).append(body)
        elif method in ("question", "questions"):
            questions = kept.setdefault("questions", {}).setdefault(q.get("session_key", ""), [])
            questions += [body] if method == "question" else []
            return {"DATA": questions}
        else:
            return None
        return {"RESULT": 1}

    def respond(self, body=None):
        try:
            url = urlparse(self.path)
            if url.path.startswith("/files/"):
                result = open(self.path_of(*url.path[len("/files/"):].split("/")), "rb").read()
            else:
                result = self.answer({k: v[0] for k, v in parse_qs(url.query).items()}, body)
        except (KeyError, OSError, sqlite3.Error, TypeError):
            result = None
        if result is None:
            return self.send_error(404)
        if isinstance(result, tuple):
            self.send_response(302)
            self.send_header("Location", "https://%s%s" % (HOST, result[0]))
            return self.end_headers()
        result = result if isinstance(result, bytes) else json.dumps(result).encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(result)))
        self.end_headers()
        self.wfile.write(result)

    def do_GET(self):
        self.respond()

    def do_POST(self):
        self.respond(json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"null"))


if __name__ == "__main__":
    cert, key = make_files(sys.argv[1])
    if len(sys.argv) > 2:
        Handler.data = os.path.abspath(sys.argv[2])
        httpd = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(cert, key)
        httpd.socket = context.wrap_socket(httpd.socket, server_side=True)
        print("serving", HOST, "from", Handler.data, flush=True)
        httpd.serve_forever()
