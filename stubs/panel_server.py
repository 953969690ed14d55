#!/usr/bin/env python3
# Stand-in for the provider's panel server: answers the Xtream Codes API (player_api.php) and a
# plain OneStream API (onestream_api.php) with the lists of panel_data.json, for its one account.
# Usage: python3 panel_server.py PORT
import json
import os
import sys
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel_data.json")) as f:
    DATA = json.load(f)
LISTS = {"get_vod_categories": "movie_categories", "get_series_categories": "series_categories",
         "get_live_categories": "live_categories", "get_vod_streams": "movies",
         "get_series": "series", "get_live_streams": "channels"}


def one_stream(row):
    """A row in the OneStream form: id, name, image, category_id, created_at."""
    pick = lambda *keys: next((row[k] for k in keys if k in row), None)
    return {"id": pick("stream_id", "series_id", "category_id"), "name": pick("name", "category_name"),
            "image": pick("stream_icon", "cover"), "category_id": row.get("category_id"),
            "created_at": pick("added", "last_modified")}


def programmes(stream_id):
    """The channel's day plan, for each day from yesterday to 3 days ahead, in local time."""
    channel = next((c for c in DATA["channels"] if str(c["stream_id"]) == stream_id), None)
    today = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0)
    at = lambda day, hhmm: int((day + timedelta(hours=int(hhmm[:2]), minutes=int(hhmm[3:]))).timestamp())
    return [{"title": title, "description": f"{title} on {channel['name']}",
             "start_timestamp": at(today + timedelta(days=d), start),
             "stop_timestamp": at(today + timedelta(days=d), stop)}
            for d in range(-1, 4) for start, stop, title in DATA["programmes"].get(stream_id, [])] if channel else []


class Panel(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        action, account = q.get("action"), DATA["account"]
        if url.path not in ("/player_api.php", "/onestream_api.php"):
            return self.answer(404, {})
        if (q.get("username"), q.get("password")) != (account["username"], account["password"]):
            return self.answer(401, {"user_info": {"auth": 0}})
        if action is None:
            return self.answer(200, {"user_info": {"auth": 1, "user_id": account["user_id"]}})
        if action == "get_simple_data_table":
            return self.answer(200, {"epg_listings": programmes(q.get("stream_id", ""))})
        if action not in LISTS:
            return self.answer(404, {})
        rows = [r for r in DATA[LISTS[action]]
                if "categories" in action or q.get("category_id") in (None, r["category_id"])]
        if url.path == "/onestream_api.php":
            return self.answer(200, {"status": "success", "data": [one_stream(r) for r in rows]})
        self.answer(200, rows)

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Panel).serve_forever()
