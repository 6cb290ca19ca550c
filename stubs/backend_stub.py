#!/usr/bin/env python3
"""Stand-in for the backend services that the gateway's `domain` rows point at (the task service `ds_task`
and `cloud-market`): not the real services, only what the gateway calls of them. It logs in the users of
users.json, keeps the tokens it issues in memory (a restart forgets them), answers the user-info calls, and
answers any other path with what it was sent. Usage: backend_stub.py [port] (default $STUB_PORT or 18081)."""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "users.json"), encoding="utf-8") as f:
    USERS = json.load(f)
TOKENS = {}  # token issued at login -> user


def public(user):
    return {key: user[key] for key in ("userId", "userName", "tenantId", "tenantName", "userGroup")}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, content_type="application/json", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def login(self, path, form):
        user = next((u for u in USERS if all(u[k] == form.get(k) for k in ("email", "password", "tenantName"))), None)
        if user is None:
            return self.answer(200, {"code": 10001, "codeStr": "LOGIN_FAILED", "message": "邮箱、密码或租户错误"})
        token = path.rsplit("/", 1)[1] + "-" + secrets.token_hex(16)  # names the call that issued it
        TOKENS[token] = user
        self.answer(200, {"code": 0, "message": "success", "data": {"token": token, "isMFA": False}})

    def handle_any(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if self.command == "POST" and url.path in ("/accessuser/login", "/accessuser/checkMFACode"):
            return self.login(url.path, json.loads(raw or b"{}"))
        if url.path == "/ds/expand/remote":
            user = TOKENS.get(self.headers.get("Authentication"))
            if user:
                return self.answer(200, {"success": True, "data": public(user)})
            return self.answer(200, {"code": 401, "success": False, "message": "未登录", "data": "token已失效"})
        if url.path == "/tenant/aksk/userInfo":
            user = next((u for u in USERS if u["personalToken"] == self.headers.get("datacake_token")), None)
            if user:
                return self.answer(200, {"expiration": user["expiration"], "data": public(user)})
            return self.answer(200, {"code": 401, "message": "个人token无效"})
        try:
            body = json.loads(raw) if raw else None
        except ValueError:
            body = raw.decode(errors="replace")
        query = parse_qs(url.query)
        echo = {"method": self.command, "path": url.path, "query": url.query, "headers": dict(self.headers), "body": body}
        if "file" in query:
            disposition = 'attachment; filename="%s"' % query["file"][0]
            text = "%s,%s,%s\n" % (self.command, url.path, url.query)
            return self.answer(200, text.encode(), "text/csv", [("Content-Disposition", disposition)])
        status = int(query.get("status", ["200"])[0])
        self.answer(status, {"code": 0 if status < 400 else status, "message": "status %d" % status, "data": echo})

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = do_OPTIONS = handle_any


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STUB_PORT", "18081"))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
