# ZLR services: "api" (HTTPS on 8096), "ui" (the console on 3200), "zrm" (the resource manager)
# and "chronyd" (the time daemon), each bound to the VM's own address.
import http.server, json, os, re, ssl, subprocess, sys, time

IP = os.environ['VM_IP']
STATE = '/var/lib/zlr'
CONTEXT = STATE + '/platform-context.json'


class Api(http.server.BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == '/zlr/v1/version':
            with open('/opt/zlr/VERSION') as f:
                return self.reply(200, {'version': f.read().strip()})
        self.reply(404, {'error': 'not found'})

    def do_POST(self):
        if self.path != '/zlr/v1/bootstrap/platform-context':
            return self.reply(404, {'error': 'not found'})
        body = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        if os.path.exists(CONTEXT):
            return self.reply(409, {'error': 'platform context is already configured'})
        body['instance_uuid'] = self.headers['X-ZStack-Platform-Service-Instance-UUID']
        body['vm_uuid'] = self.headers['X-ZStack-Platform-Service-VM-UUID']
        with open(CONTEXT, 'w') as f:
            json.dump(body, f)
        self.reply(201, {'site_name': body.get('suggested_site_name')})


def api():
    # The certificate is made at first start, as the appliance does.
    cert, key = STATE + '/tls.crt', STATE + '/tls.key'
    if not os.path.exists(cert):
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
                        '-subj', '/CN=' + IP, '-config', '/dev/null', '-keyout', key, '-out', cert], check=True, capture_output=True)
    server = http.server.ThreadingHTTPServer((IP, 8096), Api)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


def ui():
    os.chdir('/opt/zlr/ui')
    http.server.ThreadingHTTPServer((IP, 3200), http.server.SimpleHTTPRequestHandler).serve_forever()


def zrm():
    # Records which management node the appliance is registered with once the context arrives.
    while True:
        if os.path.exists(CONTEXT):
            with open(CONTEXT) as f, open(STATE + '/zrm.state', 'w') as out:
                out.write('registered %s\n' % json.load(f)['mn_address'])
        time.sleep(5)


def chronyd():
    os.makedirs('/var/lib/chrony', exist_ok=True)
    with open('/etc/chrony.conf') as f:
        sources = re.findall(r'^(?:server|pool)\s+(\S+)', f.read(), re.M)
    with open('/var/lib/chrony/sources', 'w') as f:
        f.write(''.join('^? %s\n' % s for s in sources))
    while True:
        time.sleep(3600)


os.makedirs(STATE, exist_ok=True)
{'api': api, 'ui': ui, 'zrm': zrm, 'chronyd': chronyd}[sys.argv[1]]()
