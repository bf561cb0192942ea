#!/usr/bin/env python3
"""Stand-in for the app's PHP backend, which can't be had.

A small replacement server for local development and tests. It serves every endpoint the app
calls under /mobileapiver3/client/<name>.php and the images under /admin/<path>. All state
(users, tokens, likes, replies, votes, uploads, ...) is kept in memory for the life of the
process, seeded at start from seed.json next to this file. Standard library only.

    python3 stubs/backend/server.py [--port N]     (default 8080; --port 0 picks a free port)

Binds 127.0.0.1 and prints one line "PORT <n>" to stdout once it is listening.
"""
import argparse
import datetime
import hashlib
import json
import os
import re
import secrets
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ADMIN_DIR = os.path.join(HERE, 'admin')
API_PREFIX = '/mobileapiver3/client/'
GUEST, GUEST_TOKEN = 'GUEST', 'GUEST9087654312'
PAGE_SIZE = 25
FMT = '%Y-%m-%d %H:%M:%S'


def now():
    return datetime.datetime.now().replace(microsecond=0)


def fmt(dt):
    return dt.strftime(FMT)


def seed_time(value, t0):
    """'yyyy-MM-dd HH:mm:ss' or 'now-<n>m|h|d'; minutes/hours never reach back before today,
    and those that would are shown as midnight, a fraction of a second apart in their order."""
    m = re.fullmatch(r'now-(\d+)([mhd])', value or 'now-0m')
    if not m:
        return datetime.datetime.strptime(value, FMT)
    n, unit = int(m.group(1)), m.group(2)
    if unit == 'd':
        return t0 - datetime.timedelta(days=n)
    midnight = t0.replace(hour=0, minute=0, second=0)
    ago = datetime.timedelta(minutes=n * (60 if unit == 'h' else 1))
    if t0 - ago > midnight:
        return t0 - ago
    return midnight + datetime.timedelta(seconds=1) / (1 + ago.total_seconds())


def newest_first(items, date_key):
    return sorted(items, key=lambda x: (x[date_key], int(x['id'])), reverse=True)


def page_of(items, fields):
    try:
        page = max(1, int(fields.get('pageNo') or 1))
    except ValueError:
        page = 1
    return items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]


def sniff_type(data):
    if data.startswith(b'\x89PNG'):
        return 'image/png'
    if data.startswith(b'\xff\xd8'):
        return 'image/jpeg'
    if data[:6] in (b'GIF87a', b'GIF89a'):
        return 'image/gif'
    return 'application/octet-stream'


class ApiError(Exception):
    def __init__(self, message, code=0):
        super().__init__(message)
        self.code = code


def need(fields, *names):
    for name in names:
        if not (fields.get(name) or '').strip():
            raise ApiError('%s is required' % name)


class State:
    """Everything the server knows. Callers hold LOCK while using it."""

    def __init__(self, seed):
        t0 = now()
        self.next_id = 1000  # shared counter for ids created at run time
        self.cover_pics = list(seed['coverpics'])
        self.promo_text = seed['civinewsPromoText']
        self.people = seed.get('people', {})
        self.users, self.by_email = {}, {}
        for u in seed['users']:
            self.add_user(dict(u, token='', gcmids=[], lastNotif=0, picCount=0))
        self.news = {}
        for n in seed['news']:
            n = dict(n, id=n['newsId'], date=seed_time(n['uploadDate'], t0))
            n['views'] = int(n['views'])
            images = list(n.get('images') or [])
            if not images or images[0] != n['imagePath']:
                images.insert(0, n['imagePath'])
            n['images'] = [{'newsImageId': '%s%02d' % (n['id'], i), 'imagePath': p}
                           for i, p in enumerate(images)]
            self.news[n['id']] = n
        self.reviews = [dict(r, id=r['newsRatingId'], date=seed_time(r['reviewDate'], t0))
                        for r in seed.get('reviews', [])]
        self.reports = []
        self.discussions = {}
        self.replies = []
        for d in seed['discussions']:
            d = dict(d, id=d['discussionId'], date=seed_time(d['createdDate'], t0), likes=set(d.get('likes', [])))
            for r in d.pop('replies', []):
                self.replies.append(dict(r, id=self.new_id(), discussionId=d['id'],
                                         date=seed_time(r['replyDate'], t0)))
            self.discussions[d['id']] = d
        self.notifications = [dict(n, id=n['notificationId'], date=seed_time(n['createDate'], t0))
                              for n in seed['notifications']]
        self.leaders = {l['leaderId']: dict(l, views=int(l['views'])) for l in seed['leaders']}
        self.votes = {}  # (userId, leaderId) -> 'Y' / 'N'
        self.videos = list(seed['videos'])
        self.guest_gcmids = []
        self.uploads = {}  # path under /admin/ -> bytes
        every_id = [self.next_id] + [int(x) for x in list(self.users) + list(self.people) + list(self.news)
                                     + list(self.discussions) + [r['id'] for r in self.reviews]
                                     + [n['id'] for n in self.notifications]]
        self.next_id = max(every_id) + 1

    # ---- helpers ---------------------------------------------------------------------------
    def new_id(self):
        self.next_id += 1
        return str(self.next_id - 1)

    def add_user(self, user):
        self.users[user['userId']] = user
        self.by_email[user['email'].lower()] = user

    def person(self, uid):
        """Display data of a user or of a seeded community member."""
        u = self.users.get(uid) or self.people.get(uid) or {}
        return {'fullName': u.get('fullName', 'Unknown'), 'profilePic': u.get('profilePic', ''),
                'userName': u.get('email') or u.get('userName', '')}

    def who(self, f, write=False):
        """Returns the signed-in user, or None for a guest (refused on write actions)."""
        name, token = (f.get('userName') or '').strip(), (f.get('accessToken') or '').strip()
        if name.upper() in ('', GUEST):
            if write:
                raise ApiError('Please login to continue')
            return None
        user = self.by_email.get(name.lower()) or self.users.get(name)
        if not user or not user['token'] or not secrets.compare_digest(token.encode(), user['token'].encode()):
            raise ApiError('Access Token invalid')
        return user

    def login_reply(self, user, message):
        user['token'] = secrets.token_hex(16)
        return {'responseMessage': message, 'accessToken': user['token'], 'fullName': user['fullName'],
                'email': user['email'], 'profilePic': user['profilePic'], 'platform': user['platform'],
                'userId': user['userId'], 'isPhoneVerified': user['isPhoneVerified'], 'phoneNo': user['phoneNo']}

    def remember_gcm(self, user, f):
        gcm = (f.get('gcmid') or '').strip()
        if gcm and gcm not in user['gcmids']:
            user['gcmids'].append(gcm)

    def community_news(self, f):
        cid = f.get('communityId') or '82'
        return newest_first([n for n in self.news.values() if n['communityId'] == cid], 'date')

    def news_item(self, f):
        need(f, 'newsId')
        n = self.news.get(f['newsId'].strip())
        if not n:
            raise ApiError('News not found')
        return n

    def discussion(self, f):
        need(f, 'discussionId')
        d = self.discussions.get(f['discussionId'].strip())
        if not d:
            raise ApiError('Discussion not found')
        return d

    def discussion_json(self, d, user):
        author = self.person(d['userId'])
        return {'discussionId': d['id'], 'title': d['title'], 'discussion': d['discussion'],
                'image_url': d['image_url'], 'createdDate': fmt(d['date']), 'hdkuserId': d['userId'],
                'app': d['app'], 'status': d['status'], 'firstName': author['fullName'],
                'profilePic': author['profilePic'], 'isLike': 'Y' if user and user['userId'] in d['likes'] else 'N',
                'discussionReplyCount': str(sum(r['discussionId'] == d['id'] for r in self.replies)),
                'likesCount': str(len(d['likes']))}

    def vote_counts(self, lid):
        leader = self.leaders[lid]
        votes = [v for (uid, l), v in self.votes.items() if l == lid]
        up, down = leader['upVotes'] + votes.count('Y'), leader['downVotes'] + votes.count('N')
        up_pct = round(100 * up / (up + down)) if up + down else 0
        return {'leaderUpVotesPercentage': '%d%%' % up_pct,
                'leaderDownVotesPercentage': '%d%%' % ((100 - up_pct) if up + down else 0)}

    def store_upload(self, path, data):
        self.uploads[path] = data
        return path

    # ---- accounts --------------------------------------------------------------------------
    def ep_saveGuestGcmId(self, f, files):
        need(f, 'gcmid')
        gcm = f['gcmid'].strip()
        if gcm in self.guest_gcmids:
            return {'responseMessage': 'Device already registered (%d guest devices)' % len(self.guest_gcmids)}
        self.guest_gcmids.append(gcm)
        return {'responseMessage': 'Device registered (%d guest devices)' % len(self.guest_gcmids)}

    def ep_checkLogin(self, f, files):
        email = (f.get('userName') or f.get('email') or '').strip()
        user = self.by_email.get(email.lower())
        if not user or not user['password'] or user['password'] != (f.get('password') or '').strip().lower():
            raise ApiError('Invalid email or password')
        self.remember_gcm(user, f)
        return self.login_reply(user, 'Welcome back, %s' % user['fullName'])

    def ep_socialMediaLogin(self, f, files):
        need(f, 'email')
        email = f['email'].strip()
        user = self.by_email.get(email.lower())
        exists = user is not None
        if not exists:
            user = {'userId': self.new_id(), 'email': email, 'password': '',
                    'platform': (f.get('platform') or 'social').strip(),
                    'fullName': (f.get('fullName') or '').strip() or email.split('@')[0],
                    'phoneNo': '', 'isPhoneVerified': 'false', 'profilePic': '',
                    'token': '', 'gcmids': [], 'lastNotif': 0, 'picCount': 0}
            self.add_user(user)
        self.remember_gcm(user, f)
        reply = self.login_reply(user, ('Welcome back, %s' if exists else 'Welcome, %s') % user['fullName'])
        reply['userExists'] = exists
        return reply

    def ep_registerUser(self, f, files):
        need(f, 'email', 'password', 'fullName')
        email = f['email'].strip()
        if email.lower() in self.by_email:
            raise ApiError('Email already registered: %s' % email)
        user = {'userId': self.new_id(), 'email': email, 'password': f['password'].strip().lower(),
                'platform': (f.get('platform') or 'email').strip(), 'fullName': f['fullName'].strip(),
                'phoneNo': (f.get('phoneNo') or '').strip(), 'isPhoneVerified': 'false', 'profilePic': '',
                'token': '', 'gcmids': [], 'lastNotif': 0, 'picCount': 0}
        self.add_user(user)
        self.remember_gcm(user, f)
        return self.login_reply(user, 'Welcome, %s! Your account has been created' % user['fullName'])

    def ep_forgotPassword(self, f, files):
        email = (f.get('email') or f.get('userName') or '').strip()
        user = self.by_email.get(email.lower())
        if not email or not user:
            raise ApiError('No account found for %s' % (email or 'that email'))
        if not user['password']:
            raise ApiError('This account signs in with %s and has no password' % user['platform'])
        user.setdefault('resetRequests', []).append(fmt(now()))
        return {'responseMessage': 'A new password has been sent to %s' % user['email']}

    def ep_changePassword(self, f, files):
        user = self.who(f, write=True)
        need(f, 'oldPassword', 'password')
        if f['oldPassword'].strip().lower() != user['password']:
            raise ApiError('Old password is incorrect')
        user['password'] = f['password'].strip().lower()
        return {'responseMessage': 'Password changed for %s' % user['email']}

    def ep_uploadProfilePic(self, f, files):
        user = self.who(f, write=True)
        if not files or not files[0][1]:
            raise ApiError('No picture received')
        user['picCount'] += 1
        path = self.store_upload('profile_pics/%s_%d.jpg' % (user['userId'], user['picCount']), files[0][1])
        user['profilePic'] = path
        return {'responseMessage': 'Profile picture of %s updated' % user['fullName'], 'profilePic': path}

    # ---- news ------------------------------------------------------------------------------
    def ep_getDashboard(self, f, files):
        user = self.who(f)
        last = user['lastNotif'] if user else 0
        rows = [{'newsId': n['id'], 'heading': n['heading'], 'heading2': n['heading2'],
                 'imagePath': n['imagePath'], 'shortDescription': n['shortDescription'],
                 'uploadedBy': n['uploadedBy'], 'uploadDate': fmt(n['date']), 'views': str(n['views'])}
                for n in page_of(self.community_news(f), f)]
        return {'coverpics': self.cover_pics, 'communityNews': rows, 'currentTime': fmt(now()),
                'notificationCount': sum(int(n['id']) > last for n in self.notifications),
                'civinewsPromoText': self.promo_text}

    def ep_getCommunityNews(self, f, files):
        self.who(f)
        rows = [{'newsId': n['id'], 'heading': n['heading'], 'heading2': n['heading2'],
                 'imagePath': n['imagePath'], 'shortDescription': n['shortDescription'],
                 'firstName': n['firstName'], 'lastName': n['lastName'], 'uploadDate': fmt(n['date']),
                 'categoryName': n['categoryName'], 'views': str(n['views'])}
                for n in page_of(self.community_news(f), f)]
        return {'news': rows, 'currentTime': fmt(now())}

    def ep_communityNewsDetails(self, f, files):
        self.who(f)
        n = self.news_item(f)
        if n.get('restricted'):
            raise ApiError("You don't have permission to view this news", 100)
        n['views'] += 1
        related = [self.news[i] for i in n.get('related', []) if i in self.news]
        if 'related' not in n:
            related = [o for o in newest_first(self.news.values(), 'date') if o['id'] != n['id']
                       and o['categoryName'] == n['categoryName'] and not o.get('restricted')]
        date = fmt(n['date'])
        return {'currentTime': fmt(now()), 'news': {
            'newsId': n['id'], 'heading': n['heading'], 'heading2': n['heading2'], 'imagePath': n['imagePath'],
            'isFavourite': 'N', 'favouritesCount': '0', 'shortDescription': n['shortDescription'],
            'description': n['description'], 'reportedByFullName': n['uploadedBy'],
            'publishedByFullName': n['publishedByFullName'], 'uploadDate': date,
            'categoryName': n['categoryName'], 'views': str(n['views']),
            'commentsCount': str(sum(r['newsId'] == n['id'] for r in self.reviews)), 'status': '1',
            'reportedById': n['reportedById'], 'reportedByPic': n['reportedByPic'],
            'publishedById': n['publishedById'], 'publishedByPic': n['publishedByPic'],
            'relatedNews': [{'newsId': o['id'], 'heading': o['heading'], 'heading2': o['heading2'],
                             'shortDescription': o['shortDescription'], 'uploadedBy': o['uploadedBy'],
                             'uploadDate': fmt(o['date']), 'imagePath': o['imagePath'],
                             'views': str(o['views']), 'categoryName': o['categoryName']} for o in related[:4]],
            'images': [dict(img, uploadDate=date) for img in n['images']]}}

    def ep_getNewsReviews(self, f, files):
        self.who(f)
        n = self.news_item(f)
        rows = []
        for r in newest_first([r for r in self.reviews if r['newsId'] == n['id']], 'date'):
            p = self.person(r['userId'])
            rows.append({'review': r['review'], 'newsRatingId': r['id'], 'reviewDate': fmt(r['date']),
                         'userId': r['userId'], 'userName': p['userName'], 'firstName': p['fullName'],
                         'profilePic': p['profilePic'], 'rating': int(r['rating'])})
        return {'reviews': rows, 'currentTime': fmt(now())}

    def ep_reportNews(self, f, files):
        user = self.who(f, write=True)
        n = self.news_item(f)
        need(f, 'comment')
        self.reports.append({'id': self.new_id(), 'newsId': n['id'], 'userId': user['userId'],
                             'name': f.get('name') or user['fullName'], 'email': f.get('email') or user['email'],
                             'comment': f['comment'].strip(), 'date': now()})
        count = sum(r['newsId'] == n['id'] for r in self.reports)
        return {'responseMessage': 'Thank you, %s. Your report on "%s" has been recorded (%d report%s so far)'
                                   % (user['fullName'], n['heading'], count, '' if count == 1 else 's')}

    # ---- leader ----------------------------------------------------------------------------
    def leader(self, f):
        leader = self.leaders.get((f.get('leaderId') or '').strip())
        if not leader:
            raise ApiError('Leader not found')
        return leader

    def ep_getLeaderDetails(self, f, files):
        user = self.who(f)
        leader = self.leader(f)
        leader['views'] += 1
        vote = self.votes.get((user['userId'], leader['leaderId'])) if user else None
        keys = ('leaderId', 'leaderFullName', 'partyId', 'partyName', 'partyFullName', 'leaderImage',
                'dateOfBirth', 'currentPosition', 'qualification', 'description', 'website', 'wiki',
                'facebookLink', 'facebookId', 'youtubeId')
        details = {k: str(leader.get(k, '')) for k in keys}
        details.update(self.vote_counts(leader['leaderId']), views=str(leader['views']),
                       userVoted='Y' if vote else 'N', isUpVote=vote or 'N')
        return {'leaderDetails': details}

    def ep_addvote(self, f, files):
        user = self.who(f, write=True)
        leader = self.leader(f)
        up = (f.get('isUpVote') or '').strip().upper()
        if up not in ('Y', 'N'):
            raise ApiError('isUpVote must be Y or N')
        self.votes[(user['userId'], leader['leaderId'])] = up
        reply = self.vote_counts(leader['leaderId'])
        reply['responseMessage'] = 'Your %s vote for %s has been recorded' % (
            'up' if up == 'Y' else 'down', leader['leaderFullName'])
        return reply

    def ep_getVideoList(self, f, files):
        self.who(f)
        lid = (f.get('leaderId') or '').strip()
        return {'videos': [{k: v[k] for k in ('title', 'description', 'videoThumbnail', 'url')}
                           for v in self.videos if not lid or v['leaderId'] == lid]}

    # ---- discussions -----------------------------------------------------------------------
    def ep_getDiscussionList(self, f, files):
        user = self.who(f)
        rows = page_of(newest_first(self.discussions.values(), 'date'), f)
        return {'Discussions': [self.discussion_json(d, user) for d in rows], 'currentTime': fmt(now())}

    def ep_getDiscussionDetails(self, f, files):
        user = self.who(f)
        d = self.discussion(f)
        replies = []
        for r in page_of(newest_first([r for r in self.replies if r['discussionId'] == d['id']], 'date'), f):
            p = self.person(r['userId'])
            replies.append({'discussionId': d['id'], 'replyId': r['id'], 'reply': r['reply'],
                            'replyDate': fmt(r['date']), 'app': r['app'], 'firstName': p['fullName'],
                            'profilePic': p['profilePic']})
        head = self.discussion_json(d, user)
        return {'discussion': head, 'discussionReplies': replies, 'currentTime': fmt(now())}

    def ep_likeDiscussion(self, f, files):
        user = self.who(f, write=True)
        d = self.discussion(f)
        again = user['userId'] in d['likes']
        d['likes'].add(user['userId'])
        return {'responseMessage': 'You %s "%s"' % ('already like' if again else 'liked', d['title']),
                'likesCount': str(len(d['likes'])), 'isLike': 'Y'}

    def ep_unlikeDiscussion(self, f, files):
        user = self.who(f, write=True)
        d = self.discussion(f)
        had = user['userId'] in d['likes']
        d['likes'].discard(user['userId'])
        return {'responseMessage': ('You no longer like "%s"' if had else 'You had not liked "%s"') % d['title'],
                'likesCount': str(len(d['likes'])), 'isLike': 'N'}

    def ep_submitReply(self, f, files):
        user = self.who(f, write=True)
        d = self.discussion(f)
        need(f, 'reply')
        t = now()
        reply = {'id': self.new_id(), 'discussionId': d['id'], 'userId': user['userId'],
                 'reply': f['reply'].strip(), 'date': t, 'app': (f.get('app') or 'android').strip()}
        self.replies.append(reply)
        count = sum(r['discussionId'] == d['id'] for r in self.replies)
        return {'responseMessage': 'Reply posted on "%s"' % d['title'], 'curTime': fmt(t),
                'replyId': reply['id'], 'discussionReplyCount': str(count)}

    def ep_submitDiscussion(self, f, files):
        user = self.who(f, write=True)
        need(f, 'title', 'discussion')
        did = self.new_id()
        image = ''
        if files and files[0][1]:
            image = self.store_upload('discussion_images/%s.jpg' % did, files[0][1])
        self.discussions[did] = {'id': did, 'discussionId': did, 'userId': user['userId'],
                                 'title': f['title'].strip(), 'discussion': f['discussion'].strip(),
                                 'image_url': image, 'date': now(), 'app': (f.get('app') or 'android').strip(),
                                 'status': '1', 'likes': set()}
        return {'responseMessage': 'Your discussion "%s" has been submitted' % f['title'].strip(),
                'discussionId': did, 'image_url': image}

    # ---- notifications ---------------------------------------------------------------------
    def ep_getNotifications(self, f, files):
        user = self.who(f)
        rows = newest_first(self.notifications, 'date')
        if user and rows:
            user['lastNotif'] = max(int(n['id']) for n in rows)
        return {'currentTime': fmt(now()), 'notifications': [
            {'notificationId': n['id'], 'notification': n['notification'], 'imagePath': n['imagePath'],
             'type': int(n['type']), 'description': n['description'], 'targetId': n['targetId'] or '',
             'createDate': fmt(n['date'])} for n in rows]}


# ---- HTTP ------------------------------------------------------------------------------------
def parse_multipart(body, content_type):
    """Returns (fields, files); files is a list of (filename, bytes) in request order."""
    m = re.search(r'boundary="?([^";]+)"?', content_type)
    fields, files = {}, []
    if not m:
        return fields, files
    for chunk in body.split(b'--' + m.group(1).encode())[1:]:
        if chunk.startswith(b'--'):
            break
        head, _, data = chunk.partition(b'\r\n\r\n')
        if data.endswith(b'\r\n'):
            data = data[:-2]
        head = head.decode('utf-8', 'replace')
        name = re.search(r'\bname="([^"]*)"', head)
        filename = re.search(r'\bfilename="([^"]*)"', head)
        if filename:
            files.append((filename.group(1), data))
        elif name:
            fields[name.group(1)] = data.decode('utf-8', 'replace')
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'BackendStub/1.0'

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_HEAD(self):
        self.route()

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            body = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not size:
                    while self.rfile.readline().strip():  # trailers up to the blank line
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def route(self):
        url = urlsplit(self.path)
        body = self.read_body()
        if url.path.startswith(API_PREFIX) and url.path.endswith('.php'):
            return self.api(url.path[len(API_PREFIX):-4], url.query, body)
        if url.path.startswith('/admin/'):
            return self.file(unquote(url.path[len('/admin/'):]))
        self.send_json(404, {'responseCode': 0, 'responseMessage': 'Not found'})

    def api(self, name, query, body):
        handler = getattr(STATE, 'ep_' + name, None)
        if not re.fullmatch(r'[A-Za-z]+', name) or handler is None:
            return self.send_json(404, {'responseCode': 0, 'responseMessage': 'Unknown endpoint %s.php' % name})
        fields = dict(parse_qsl(query, keep_blank_values=True))
        files = []
        ctype = self.headers.get('Content-Type') or ''
        if ctype.startswith('multipart/form-data'):
            form, files = parse_multipart(body, ctype)
            fields.update(form)
        elif body:
            fields.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        try:
            with LOCK:
                reply = handler(fields, files)
            reply = dict({'responseCode': 1, 'responseMessage': 'Success'}, **reply)
        except ApiError as e:
            reply = {'responseCode': e.code, 'responseMessage': str(e)}
        except Exception as e:  # never let the app see anything but a JSON envelope
            traceback.print_exc()
            reply = {'responseCode': 0, 'responseMessage': 'Server error: %s' % e}
        self.send_json(200, reply)

    def file(self, path):
        path = re.sub(r'^news_images_(?:medium/m|small/s)-([^/]+)$', r'news_images/\1', path)
        with LOCK:
            data = STATE.uploads.get(path)
        if data is None and '..' not in path.split('/') and not path.startswith('/'):
            full = os.path.join(ADMIN_DIR, path)
            if os.path.isfile(full):
                with open(full, 'rb') as fh:
                    data = fh.read()
        if data is None:
            return self.send(404, b'not found', 'text/plain')
        self.send(200, data, sniff_type(data))

    def log_message(self, fmt_, *args):
        sys.stderr.write('%s %s\n' % (self.log_date_time_string(), fmt_ % args))


LOCK = threading.Lock()
STATE = None


def main():
    global STATE
    parser = argparse.ArgumentParser(description='Stand-in for the app backend (in-memory state).')
    parser.add_argument('--port', type=int, default=8080)
    args = parser.parse_args()
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as fh:
        STATE = State(json.load(fh))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    print('PORT %d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
