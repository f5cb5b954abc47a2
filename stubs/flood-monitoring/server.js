// Stand-in for the flood-monitoring stations service (.../flood-monitoring/id/stations), not the real one.
// It answers ?wiskiID=ID and ?lat=..&long=..&dist=KM from the stations file that it holds, as an HTTP proxy
// on this machine, so that a JVM started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765 reaches it
// at the service's own address. Settings from the environment: FLOOD_PORT (8765), FLOOD_STATIONS (stations.json).
const http = require('http');
const fs = require('fs');
const path = require('path');

const stations = JSON.parse(fs.readFileSync(process.env.FLOOD_STATIONS || path.join(__dirname, 'stations.json'), 'utf8'));

// Great-circle distance in km
function distance(lat1, long1, lat2, long2) {
    const rad = Math.PI / 180;
    const a = Math.sin((lat2 - lat1) * rad / 2) ** 2
        + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin((long2 - long1) * rad / 2) ** 2;
    return 2 * 6371 * Math.asin(Math.sqrt(a));
}

http.createServer((req, res) => {
    const url = new URL(req.url, 'http://localhost');
    const q = url.searchParams;
    if (!url.pathname.endsWith('/flood-monitoring/id/stations')) {
        res.writeHead(404).end();
        return;
    }
    let items = stations;
    if (q.has('wiskiID')) items = items.filter(s => s.wiskiID === q.get('wiskiID'));
    if (q.has('lat') && q.has('long')) {
        const dist = Number(q.get('dist') || 0);
        items = items.filter(s => distance(Number(q.get('lat')), Number(q.get('long')), s.lat, s.long) <= dist);
    }
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ items }));
}).listen(Number(process.env.FLOOD_PORT || 8765), '127.0.0.1');
