#!/usr/bin/env python3
# Stand-in for the federation's web services: serves the app's URLs on this machine (HTTPS on
# 127.0.0.1:443, plain HTTP on 127.0.0.1:80) for the start command and tests. Standard library only.
# Usage: python3 stubs/server/server.py [--state-dir DIR]   (prints READY once listening)
# DIR (default target/stub-server) gets cert.pem, key.pem, truststore.p12 (password changeit) and
# uploads/. Answers are computed from stubs/server/data.json plus per-user state kept in memory.
import argparse, datetime as dt, email.parser, email.policy, hashlib, html, json, math, os, random
import re, secrets, signal, ssl, struct, subprocess, sys, threading, time, unicodedata, zlib
from decimal import Decimal, InvalidOperation, ROUND_HALF_UP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOSTS = ['service.example', 'shop.example', 'scores.example', 'uploads.example',
         'account.example', 'appx.teeline.example', 'localhost']
D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
PLAYERS = {p['id']: p for p in D['players']}
AR = {p['id']: p for p in D['ar_players']}
TEES = {t['idCancha']: t for t in D['tees']}
USERS = D['users']
KEYS = ('idCancha', 'pais', 'clubNombre', 'nombre', 'slope', 'rating', 'par', 'pares', 'listo', 'asociacion')
USED = [0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 8]  # best N of the last 20
LOCK = threading.Lock()
TOKENS, DEVICES = {}, {}  # token -> user; plusGolfId -> {firetk: device}
UPLOADS = 'uploads'
JSON, TXT, HTML = ('application/json; charset=utf-8', 'text/plain; charset=utf-8',
                   'text/html; charset=utf-8')


def tee(t):  # full tee object, all values strings; "par" and "listo" follow from the rest
    p = t.get('pares', '')
    t = dict(t, par=str(sum(map(int, p.split(',')))) if p else '',
             listo='S' if p and t.get('slope') and t.get('rating') else 'N')
    return {k: str(t.get(k, '')) for k in KEYS}


GROUPS = {u['plusGolfId']: list(u['group']) for u in USERS}
COURSES = {u['plusGolfId']: [tee(TEES[i]) for i in u['courses']] for u in USERS}
NEXT = [max(int(i[1:]) for i in TEES) + 1]


def err(msg): return {'status': 'error', 'message': msg}
def today(): return dt.date.today()
def ago(days): return (today() - dt.timedelta(days=int(days))).isoformat()


def month_start(back):
    y, m = divmod(today().year * 12 + today().month - 1 - back, 12)
    return dt.date(y, m + 1, 1).isoformat()


def norm(s):  # lower case, accents removed
    return ''.join(c for c in unicodedata.normalize('NFKD', s) if not unicodedata.combining(c)).casefold()


def rounds(p):
    """Differentials of a player, newest first. A round in data.json is "days ago,tee,type,score[,card]";
    hole scores are spread over the tee's pars from a seed, and every figure is derived from them."""
    out = []
    for s in p['rounds']:
        f = s.split(',')
        t, score = TEES[f[1]], int(f[3])
        slope, pars = int(t['slope']), [int(x) for x in t['pares'].split(',')]
        st, rnd, over = pars[:], random.Random(s), score - sum(pars)
        for i in rnd.sample(range(18), rnd.randint(0, 3)):  # a few birdies, made up for below
            st[i] -= 1; over += 1
        while over:
            i = rnd.randrange(18)
            if over > 0:
                st[i] += 1; over -= 1
            elif st[i] > max(2, pars[i] - 1):
                st[i] -= 1; over += 1
        ce = [min(a, b + 2) for a, b in zip(st, pars)]
        d = {'date': ago(f[0]), 'score': score, 'dif': '%.1f' % (113 / slope * (score - float(t['rating']))),
             'slope': slope, 'rating': float(t['rating']), 'par': str(sum(pars)), 'club': t['clubNombre'],
             'tee': t['nombre'], 'tiposcore': f[2], 'is_used': 'N', 'idcard': int(f[4]) if len(f) > 4 else None,
             'ScoreToPar': str(score - sum(pars)), 'AvgTx': '%.2f' % (score / 18),
             'esc_cant': str(sum(a > b for a, b in zip(st, ce))), 'esc_total': str(sum(ce))}
        names = {-3: 'ALB', -2: 'EAG', -1: 'BIR', 0: 'PAR', 1: 'BOG', 2: 'DBG'}
        res = [names.get(max(a - b, -3), 'OTH') for a, b in zip(st, pars)]
        for k in ('ALB', 'EAG', 'BIR', 'PAR', 'BOG', 'DBG', 'OTH'):
            d[k] = str(res.count(k))
        for n in (3, 4, 5):
            v = [a for a, b in zip(st, pars) if b == n]
            d['AVG%d' % n] = '%.2f' % (sum(v) / len(v)) if v else ''
        for i in range(18):
            d['c%02d' % (i + 1)], d['H1%02d' % (i + 1)], d['CE1%02d' % (i + 1)] = str(st[i]), str(pars[i]), str(ce[i])
        out.append(d)
    out.sort(key=lambda d: d['date'], reverse=True)
    for d in sorted(out[:20], key=lambda d: float(d['dif']))[:USED[len(out[:20])]]:
        d['is_used'] = 'S'
    return out


def mean(ds, k, fmt='%.2f'):
    v = [float(d[k]) for d in ds if d[k] != '']
    return fmt % (sum(v) / len(v)) if v else ''


def revision(p):
    ds = rounds(p)
    stats = ('ALB', 'EAG', 'BIR', 'PAR', 'BOG', 'DBG', 'OTH', 'AVG3', 'AVG4', 'AVG5', 'AvgTx',
             'ScoreToPar', 'esc_cant', 'esc_total')
    online = dict({k: mean(ds, k) for k in stats}, Revision=month_start(0), ScoringAverage=mean(ds, 'score', '%.1f'))
    player = {'id': p['id'], 'Name': p['name'], 'LastName': p['lastname'], 'Club': p['club'],
              'index_actual': float(p['index']), 'index_low': min(p['hist'] + [float(p['index'])]),
              'penalidad': '' if p['penalty'] in ('', '0') else p['penalty'], 'vence': '%d-12-31' % today().year,
              'status': p['status'], 'licencia': p['license']}
    hist = [{'idrev': month_start(k), 'index': v} for k, v in enumerate(reversed(p['hist']))]
    return {'revision': {'player': player, 'diferenciales': ds, 'OnComputado': online, 'historico': hist}}


def ar_player(p):
    return dict({k: p[k] for k in ('id', 'Name', 'Club', 'handicap_st', 'handicap_par3', 'status', 'subidas_anio')},
                revision=month_start(0))


def member(i):  # one entry of a user's group
    if i in AR:
        return dict(ar_player(AR[i]), tipo='ar')
    p = PLAYERS[i]
    return {'id': i, 'name': p['name'], 'lastname': p['lastname'], 'index': p['index'], 'status': p['status'],
            'penalty': p['penalty'], 'club': p['club'], 'tipo': 'normal'}


def find_user(q):
    return next((u for u in USERS if u['user'] == q.get('user', '').strip().lower() and u['code'] == q.get('code')), None)


def png(name):  # 64x64 solid colour taken from a hash of the name
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + hashlib.md5(name.encode()).digest()[:3] * 64
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * 64)) + chunk(b'IEND', b''))


# ---- endpoints: each gets the handler h, with h.q = params (query + body) and h.files ----

def configuration(h, code):
    c = D['configurations'].get(code)
    h.send(200, {'identificacion': c}) if c else h.send(404, err('Aplicación desconocida: ' + code))


def login(h):
    q = h.q
    if 'user' not in q and 'tk' in q:
        u = TOKENS.get(q['tk'])
        if not u:
            return h.send(401, err('token'))
        p = PLAYERS[u['player']]
        return h.send(200, {'status': 'ok', 'Player': {'id': p['id'], 'index': p['index'], 'name': u['name'],
                                                       'lastname': u['lastname']}})
    u = find_user(q)
    if not u:
        return h.send(401, err('Usuario o código incorrecto'))
    tk = secrets.token_hex(16)
    with LOCK:
        TOKENS[tk] = u
    h.send(200, {'status': 'ok', 'user': {
        'plusGolfId': u['plusGolfId'], 'token': tk, 'tokenExpiration': (today() + dt.timedelta(days=365)).isoformat(),
        'name': u['name'], 'lastname': u['lastname'], 'picture': u['picture']}})


def search(h):
    a = norm(h.q.get('apellido', '').strip())
    found = sorted((p for p in D['players'] if a and a in norm(p['lastname'])), key=lambda p: (norm(p['lastname']), p['name']))
    h.send(200, {'Lista_Jugadores': [dict(member(p['id']), license=p['license']) for p in found]})


def plydata(h):
    p = PLAYERS.get(h.q.get('j', '').strip())
    h.send(200, revision(p)) if p else h.send(404, err('Jugador no encontrado'))


def json_ar(h):
    p = AR.get(h.q.get('ply', '').strip())
    if not p:
        return h.send(404, err('Jugador no encontrado'))
    h.send(200, {'revision': {'player': ar_player(p), 'diferenciales': rounds(p)}})


def mygroup(h):
    q, do = h.q, h.q.get('do')
    if h.command == 'GET' and 'tk' not in q and do is None:
        return h.page(200, 'Mi grupo', '<p>Inicia sesión en la aplicación para ver y editar tu grupo de jugadores.</p>')
    u = h.user()
    if not u:
        return h.send(401, err('token'))
    if do not in ('list', 'add', 'remove'):
        return h.send(400, err('do debe ser list, add o remove'))
    ply = q.get('ply', '').strip()
    if do != 'list' and not ply:
        return h.send(400, err('Falta ply'))
    if do == 'add' and ply not in PLAYERS and ply not in AR:
        return h.send(404, err('Jugador no encontrado: ' + ply))
    with LOCK:
        g = GROUPS[u['plusGolfId']]
        if do == 'add' and ply not in g:
            g.append(ply)
        elif do == 'remove' and ply in g:
            g.remove(ply)
        out = [member(i) for i in g]
    h.send(200, {'status': 'ok', 'jugadores': out})


def firetoken(h):
    u, f = TOKENS.get(h.q.get('playertoken', '')), h.q.get('firetk', '').strip()
    if not u or not f:
        return h.send(200, err('firetk' if u else 'playertoken'))
    with LOCK:
        devs = DEVICES.setdefault(u['plusGolfId'], {})
        devs[f] = {k: h.q.get(k, '') for k in ('appcode', 'model', 'manufacturer', 'typelogin')}
        n = len(devs)
    h.send(200, {'status': 'ok', 'devices': n})


def paises(h):
    do, fed = h.q.get('do'), h.q.get('fed', '').strip().upper()
    if do == 'listar':
        return h.send(200, {'paises': D['countries']})
    if do == 'courses':
        return h.send(200, {'tees': [tee(t) for t in D['tees'] if t['pais'] == fed]})
    h.send(400, err('do debe ser listar o courses'))


def mycourses(h):
    u = h.user()
    if not u:
        return h.send(401, err('token'))
    with LOCK:
        out = list(COURSES[u['plusGolfId']])
    h.send(200, {'tees': out})


def add_course(h):
    u = h.user()
    if not u:
        return h.send(401, err('token'))
    q = {k: h.q.get(k, '').strip() for k in KEYS if k != 'listo'}
    mine, bad = COURSES[u['plusGolfId']], []
    try:
        ok = 55 <= int(q['slope']) <= 155
    except ValueError:
        ok = False
    if not ok: bad.append('slope (55-155)')
    try:
        ok = math.isfinite(float(q['rating']))
    except ValueError:
        ok = False
    if not ok: bad.append('rating')
    try:
        pars = [int(x) for x in q['pares'].split(',')]
        ok = len(pars) == 18 and all(3 <= x <= 6 for x in pars)
    except ValueError:
        pars, ok = [], False
    if not ok: bad.append('pares (18 valores de 3 a 6)')
    if ok and q['par'] != str(sum(pars)): bad.append('par (suma de pares = %d)' % sum(pars))
    bad += [k for k in ('clubNombre', 'nombre') if not q[k]]
    old = TEES.get(q['idCancha']) or next((c for c in mine if c['idCancha'] == q['idCancha']), None)
    if q['idCancha'] and not old: bad.append('idCancha desconocido')
    if bad:
        return h.send(400, err('Datos inválidos: ' + ', '.join(bad)))
    for k in ('pais', 'asociacion'):
        q[k] = q[k] or (old or {}).get(k, '')
    q.update(slope=str(int(q['slope'])), pares=','.join(map(str, pars)))
    with LOCK:
        if not q['idCancha']:
            q['idCancha'] = 'T%d' % NEXT[0]
            NEXT[0] += 1
        t = tee(q)
        i = next((n for n, c in enumerate(mine) if c['idCancha'] == t['idCancha']), len(mine))
        mine[i:i + 1] = [t]
    h.send(200, {'status': 'ok', 'tees': [t]})


def idx2hcp(h):
    v = {}
    for k in ('index', 'slope', 'rating', 'par'):
        try:
            v[k] = Decimal(h.q.get(k, '').strip().replace(',', '.'))
        except InvalidOperation:
            v[k] = None
        if v[k] is None or not v[k].is_finite():
            return h.send(400, err('Parámetro inválido: ' + k))
    hcp = (v['index'] * v['slope'] / 113 + v['rating'] - v['par']).quantize(Decimal(1), ROUND_HALF_UP)
    h.send(200, {'status': 'ok', 'hcp': str(int(hcp))})


def upload(h):
    if h.command != 'POST':
        return h.send(405, 'ERROR:POST required', TXT)
    u, f = find_user(h.q), h.files.get('file')
    if not u:
        return h.send(401, 'ERROR:wrong user or code', TXT)
    if TOKENS.get(h.q.get('tk', '')) is not u:
        return h.send(401, 'ERROR:invalid token', TXT)
    if not f or not f[1]:
        return h.send(400, 'ERROR:no file', TXT)
    name = '%d_%s' % (time.time_ns() // 10 ** 6, re.sub(r'[^A-Za-z0-9._-]', '_', os.path.basename(f[0].replace('\\', '/'))) or 'card')
    with open(os.path.join(UPLOADS, name), 'wb') as out:
        out.write(f[1])
    h.send(200, 'FILE_UPLOADED:' + name, TXT)


def plycard(h):
    idr = h.q.get('idr', '').strip()
    for p in D['players'] + D['ar_players']:
        for d in rounds(p):
            if idr.isdigit() and d['idcard'] == int(idr):
                cells = lambda k: ''.join('<td>%s</td>' % d['%s%02d' % (k, i)] for i in range(1, 19))
                return h.page(200, 'Tarjeta %s' % idr, '<p>%s · %s (%s) · %s</p><p>Score %d · Diferencial %s · '
                              'Slope %d · Rating %.1f · Par %s</p><table border="1"><tr><th>Par</th>%s</tr>'
                              '<tr><th>Golpes</th>%s</tr></table>' % (
                                  html.escape(p.get('Name') or p['name'] + ' ' + p['lastname']), html.escape(d['club']),
                                  html.escape(d['tee']), d['date'], d['score'], d['dif'], d['slope'], d['rating'], d['par'],
                                  cells('H1'), cells('c')))
    h.page(404, 'Tarjeta no encontrada')


def verify(h):
    j = h.q.get('j', '').strip()
    if not j:
        return h.send(400, err('Falta j'))
    p = PLAYERS.get(j)
    if not p:
        return h.send(404, err('Jugador no encontrado'))
    h.send(200, {'status': 'ok', 'id': j, 'index': p['index'], 'name': p['name'], 'lastname': p['lastname'],
                 'club': p['club'], 'activo': 'S' if p['status'] == 'a' else 'N'})


def web(h, section):
    h.page(200, section.replace('_', ' ').capitalize(), '<p>Sección %s (%s)</p>' % (html.escape(section), today()))


ROUTES = [(r'/appini/v5/([\w-]+)\.json', configuration), (r'/appx/([\w-]+)\.php', configuration),
          ('/pid/login-pid.php', login), ('/search.php', search), ('/plydata.php', plydata),
          ('/json_ar.php', json_ar), ('/mygroup.php', mygroup), ('/firetoken.php', firetoken),
          ('/mypaises.php', paises), ('/mydataconn.php', lambda h: h.send(200, {'asociaciones': D['associations']})),
          ('/mycourses.php', mycourses), ('/mycourses_add.php', add_course), ('/idx2hcp.php', idx2hcp),
          ('/api/scores.php', upload), ('/plycard.php', plycard), ('/myverifyhcp.php', verify),
          (r'/img/([\w.-]+)\.png', lambda h, n: h.send(200, png(n), 'image/png')),
          (r'/web/([\w-]+)\.html', web),
          ('/register/reset', lambda h: h.page(200, 'Restablecer contraseña', '<p>Origen: %s</p>' % html.escape(h.q.get('or', '')))),
          ('/postscore', lambda h: h.page(200, 'Enviar resultado', '<p>Idioma: %s</p>' % html.escape(h.q.get('lang', 'es'))))]


class Handler(BaseHTTPRequestHandler):
    timeout = 60

    def setup(self):
        super().setup()
        if isinstance(self.request, ssl.SSLSocket):
            self.request.do_handshake()

    def do_GET(self):
        u = urlsplit(self.path)
        self.q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.files = {}
        try:
            if self.command == 'POST':
                self.read_body()
            for pattern, fn in ROUTES:
                m = re.fullmatch(pattern, u.path)
                if m:
                    return fn(self, *m.groups())
            self.send(404, err('No encontrado: ' + u.path))
        except Exception as e:  # keep serving; report the failure to the caller
            self.log_message('error %r', e)
            self.send(500, err('Error interno'))

    do_POST = do_GET

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ct = self.headers.get('Content-Type', '')
        if not ct.lower().startswith('multipart/'):
            self.q.update({k: v[-1] for k, v in parse_qs(raw.decode('utf-8', 'replace'), keep_blank_values=True).items()})
            return
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(b'Content-Type: ' + ct.encode() + b'\r\n\r\n' + raw)
        for part in msg.iter_parts():
            name, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
            if part.get_filename() is not None:
                self.files[name] = (part.get_filename(), data)
            else:
                self.q[name] = data.decode(part.get_content_charset() or 'utf-8', 'replace')

    def user(self):
        return TOKENS.get(self.q.get('tk', ''))

    def send(self, code, body, ctype=JSON):
        if not isinstance(body, (bytes, str)):
            body = json.dumps(body, ensure_ascii=False)
        body = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def page(self, code, title, body=''):
        t = html.escape(title)
        self.send(code, '<!doctype html><html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1>%s'
                  '</body></html>' % (t, t, body), HTML)

    def log_request(self, code='-', size='-'):
        sys.stderr.write('%s %s -> %s\n' % (self.command, self.path, code))

    def log_message(self, fmt, *args):
        sys.stderr.write('stub: %s\n' % (fmt % args))


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, address):
        sys.stderr.write('stub: connection from %s failed: %s\n' % (address[0], sys.exc_info()[1]))


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit('%s failed:\n%s%s' % (cmd[0], r.stdout, r.stderr))


def main():
    global UPLOADS
    ap = argparse.ArgumentParser(description='Stand-in for the federation web services.')
    ap.add_argument('--state-dir', default='target/stub-server')
    d = os.path.abspath(ap.parse_args().state_dir)
    UPLOADS = os.path.join(d, 'uploads')
    os.makedirs(UPLOADS, exist_ok=True)
    cert, key, store = (os.path.join(d, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    for f in (cert, key, store):
        if os.path.exists(f):
            os.remove(f)
    san = ','.join('DNS:' + n for n in HOSTS) + ',IP:127.0.0.1'
    run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-subj', '/CN=service.example',
         '-addext', 'subjectAltName=' + san, '-keyout', key, '-out', cert])
    run(['keytool', '-importcert', '-noprompt', '-storetype', 'PKCS12', '-alias', 'stub-server', '-file', cert,
         '-keystore', store, '-storepass', 'changeit'])
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https = Server(('127.0.0.1', 443), Handler)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    servers = [https, Server(('127.0.0.1', 80), Handler)]
    stop = threading.Event()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *a: stop.set())
    for s in servers:
        threading.Thread(target=s.serve_forever, args=(0.2,), daemon=True).start()
    print('READY', flush=True)
    while not stop.wait(0.5):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()
    sys.stderr.write('stub: stopped\n')


if __name__ == '__main__':
    main()
