// Seed of the local stand-in for the app's Parse backend; run by run.sh on every start and
// idempotent: each object is created only when it is missing. Accounts (username = email):
//   admin@vika.example              / admin1234            admin,    Constructora Andina
//   vendedor@vika.example           / vendedor1234         salesman, Constructora Andina (owns the leads)
//   vendedora@vika.example          / vendedor1234         salesman, Constructora Andina
//   cliente@vika.example            / cliente1234          client,   Constructora Andina
//   demo.user@demo-account.example  / PASSWORD_PLACEHOLDER salesman, Vika Demo (no projects: demo mode)
//   tutorial.user@demo.example      / tutorial1234         salesman, Vika Demo (tutorial account)
//   tester@example.com              / tester1234           salesman, Constructora Andina (tutorial account of the products screen)
// The CRM data (leads, interests, a sale, a note with an event) is made through the cloud
// functions themselves, logged in as the salesmen and the admin, so it records its activities.
const zlib = require('zlib');
const Parse = require('parse/node');

Parse.initialize('vika', undefined, 'vika-master-key');
Parse.serverURL = 'http://127.0.0.1:1337/parse';
const M = { useMasterKey: true };
const DAY = 86400000;

// A solid-colour PNG of w x h pixels.
function png(w, h, rgb) {
  const chunk = (type, data) => {
    const body = Buffer.concat([Buffer.from(type), data]), b = Buffer.alloc(8 + data.length + 4);
    b.writeUInt32BE(data.length, 0);
    body.copy(b, 4);
    b.writeUInt32BE(zlib.crc32(body), 8 + data.length);
    return b;
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(w, 0);
  ihdr.writeUInt32BE(h, 4);
  ihdr.set([8, 2, 0, 0, 0], 8); // 8 bits, RGB
  const row = Buffer.alloc(1 + 3 * w);
  for (let x = 0; x < w; x++) row.set(rgb, 1 + 3 * x);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}

// A zip archive of uncompressed entries dated 1980-01-01 (names ending in "/" are folders).
function zip(entries) {
  const local = [], central = [];
  let offset = 0;
  for (const [name, data] of entries) {
    const n = Buffer.from(name), crc = zlib.crc32(data), h = Buffer.alloc(30), c = Buffer.alloc(46);
    h.writeUInt32LE(0x04034b50, 0); h.writeUInt16LE(10, 4); h.writeUInt16LE(0x21, 12); h.writeUInt32LE(crc, 14);
    h.writeUInt32LE(data.length, 18); h.writeUInt32LE(data.length, 22); h.writeUInt16LE(n.length, 26);
    c.writeUInt32LE(0x02014b50, 0); c.writeUInt16LE(20, 4); c.writeUInt16LE(10, 6); c.writeUInt16LE(0x21, 14); c.writeUInt32LE(crc, 16);
    c.writeUInt32LE(data.length, 20); c.writeUInt32LE(data.length, 24); c.writeUInt16LE(n.length, 28); c.writeUInt32LE(offset, 42);
    local.push(h, n, data);
    central.push(c, n);
    offset += 30 + n.length + data.length;
  }
  const dir = Buffer.concat(central), end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(entries.length, 8); end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(dir.length, 12); end.writeUInt32LE(offset, 16);
  return Buffer.concat([...local, dir, end]);
}

const file = (name, bytes) => new Parse.File(name, { base64: bytes.toString('base64') }).save(M);

// The first object of cls matching key, created with key and fields (or fields()) when missing.
async function one(cls, key, fields = {}) {
  const query = new Parse.Query(cls);
  for (const [k, v] of Object.entries(key)) query.equalTo(k, v);
  const found = await query.first(M);
  if (found) return found;
  const obj = cls === '_User' ? new Parse.User() : new Parse.Object(cls);
  return obj.save({ ...key, ...(typeof fields === 'function' ? await fields() : fields) }, M);
}

async function main() {
  const roles = {};
  for (const [identifier, name] of [['admin', 'Administrador'], ['salesman', 'Vendedor'], ['client', 'Cliente']]) {
    roles[identifier] = await one('Role', { identifier }, { name });
  }
  const andina = await one('Company', { name: 'Constructora Andina' },
    { city: 'Medellín', state: 'Antioquia', mobilePhone: '3001234567', countryCode: 'CO' });
  const demoCompany = await one('Company', { name: 'Vika Demo' },
    { city: 'Bogotá', state: 'Cundinamarca', mobilePhone: '3109876543', countryCode: 'CO' });

  // The last status closes the interest: "Vendido" for a sale, labelFailed for a lost one. Every
  // status has a labelFailed, the wording a lost sale's activity shows (set on existing ones too).
  const statuses = [];
  for (const [order, label, labelFailed] of [[0, 'Contacto', 'Contacto'], [1, 'Visita', 'Visita'],
    [2, 'Negociación', 'Negociación'], [3, 'Vendido', 'Venta perdida']]) {
    statuses.push(await (await one('InterestStatus', { company: andina, order })).save({ label, labelFailed }, M));
  }

  const user = (email, password, role, company, rgb, f) => one('_User', { username: email },
    async () => ({ email, password, role: roles[role], company, photo: await file('photo.png', png(48, 48, rgb)), ...f }));
  await user('admin@vika.example', 'admin1234', 'admin', andina, [200, 60, 60],
    { name: 'Ana', lastName: 'Restrepo', jobPosition: 'Gerente comercial', city: 'Medellín', country: 'Colombia', mobilePhone: '3001112233' });
  const seller = await user('vendedor@vika.example', 'vendedor1234', 'salesman', andina, [40, 110, 200],
    { name: 'Juan', lastName: 'Martínez', jobPosition: 'Asesor comercial', city: 'Medellín', country: 'Colombia', mobilePhone: '3002223344' });
  const seller2 = await user('vendedora@vika.example', 'vendedor1234', 'salesman', andina, [60, 160, 90],
    { name: 'Laura', lastName: 'Gómez', jobPosition: 'Asesora comercial', city: 'Envigado', country: 'Colombia', mobilePhone: '3003334455' });
  await user('cliente@vika.example', 'cliente1234', 'client', andina, [150, 90, 180],
    { name: 'Pedro', lastName: 'Salazar', city: 'Medellín', country: 'Colombia', mobilePhone: '3004445566' });
  await user('demo.user@demo-account.example', 'PASSWORD_PLACEHOLDER', 'salesman', demoCompany, [230, 150, 40],
    { name: 'Usuario', lastName: 'Demo', jobPosition: 'Demo', city: 'Bogotá', country: 'Colombia' });
  await user('tutorial.user@demo.example', 'tutorial1234', 'salesman', demoCompany, [40, 170, 170],
    { name: 'Usuario', lastName: 'Tutorial', jobPosition: 'Tutorial', city: 'Bogotá', country: 'Colombia' });
  await user('tester@example.com', 'tester1234', 'salesman', andina, [170, 170, 40],
    { name: 'Usuario', lastName: 'Tester', jobPosition: 'Tutorial', city: 'Medellín', country: 'Colombia' });

  const towers = await one('Project', { name: 'Torres del Parque' }, async () => ({
    city: 'Medellín', country: 'Colombia', company: andina, cover: await file('cover.png', png(160, 90, [70, 120, 170])) }));
  const demo = await one('Project', { name: 'Proyecto Demo' }, async () => ({
    city: 'Bogotá', country: 'Colombia', demo: true, cover: await file('cover.png', png(160, 90, [190, 130, 60])) }));

  // Media of each type the app lists; pictures in colours that tell the types apart.
  const video = Buffer.from('placeholder video bytes');
  const model = zip([['Nativo/', Buffer.alloc(0)], ['Nativo/Nativo.sfb', Buffer.from('placeholder sceneform model')]]);
  for (const project of [towers, demo]) {
    const media = (type, caption, rgb, f) => one('Media', { project, type, caption },
      async () => ({ thumb: await file('thumb.png', png(64, 48, rgb)), ...(await f()) }));
    const picture = (w, h, rgb) => async () => ({ file: await file('picture.png', png(w, h, rgb)) });
    await media('planta-grafica', 'Planta tipo A', [90, 90, 200], picture(120, 90, [90, 90, 200]));
    await media('planta-grafica', 'Planta tipo B', [120, 120, 220], picture(120, 90, [120, 120, 220]));
    await media('render', 'Fachada', [200, 120, 60], picture(120, 90, [200, 120, 60]));
    await media('render', 'Sala comedor', [220, 160, 90], picture(120, 90, [220, 160, 90]));
    await media('tour', 'Recorrido virtual', [60, 160, 60], async () => ({
      videoUrl: 'https://www.youtube.com/watch?v=-UsJijm-P2M', file: await file('recorrido.mp4', video) }));
    await media('imagen360', 'Terraza 360', [60, 180, 200], picture(256, 128, [60, 180, 200]));
    await media('video360', 'Piscina 360', [170, 60, 170], async () => ({ file: await file('video360.mp4', video) }));
    await media('ar', 'Maqueta AR', [120, 120, 120], async () => ({ fileAndroid: await file('maqueta.zip', model) }));
  }

  const units = {};
  for (const [name, area, price] of [['A101', '72', 350000000], ['A102', '85', 420000000], ['A103', '60', 290000000], ['A104', '110', 560000000]]) {
    units[name] = await one('ProjectUnit', { project: towers, name }, { area, price });
  }

  if (await new Parse.Query('Client').equalTo('company', andina).first(M)) return;
  // Logged in through the REST API with the client key, as the app does.
  const rest = async (path, body, token) => {
    const headers = { 'X-Parse-Application-Id': 'vika', 'X-Parse-Client-Key': 'vika-client-key', 'Content-Type': 'application/json' };
    if (token) headers['X-Parse-Session-Token'] = token;
    const answer = await (await fetch(Parse.serverURL + path, { method: 'POST', headers, body: JSON.stringify(body) })).json();
    if (answer.error) throw new Error(`${path}: ${answer.error}`);
    return answer;
  };
  const as = async (username, password) => {
    const { sessionToken } = await rest('/login', { username, password });
    return async (name, params) => (await rest('/functions/' + name, params, sessionToken)).result;
  };
  const run = await as('vendedor@vika.example', 'vendedor1234');
  const carlos = await run('vendedorCreateClient', {
    firstName: 'Carlos', lastName: 'Pérez', nationalIdentification: '1020304050', mobilePhone: '3015556677',
    email: 'carlos.perez@mail.example', city: 'Medellín', country: 'Colombia', birthdate: '1985-04-12',
    address: [{ tipo: 'CASA', direccionUno: 'Calle 10 # 43-20', direccionDos: 'Apto 301' }] });
  const maria = await run('vendedorCreateClient', {
    firstName: 'María', lastName: 'Zapata', nationalIdentification: '43210987', mobilePhone: '3026667788', phone: '6044445566' });
  await run('vendedorCreateClientInterest', { client: carlos, projectUnit: units.A102.id }); // A102: taken by an interest
  const sale = JSON.parse(await run('vendedorCreateClientInterest', { client: maria, projectUnit: units.A101.id }));
  for (const status of statuses.slice(1)) { // A101: sold
    await run('vendedorUpdateClientInterest', { objectId: sale.objectId, status: status.id, lostSale: false, client: maria });
  }
  const start = new Date(Date.now() + 2 * DAY);
  start.setUTCHours(15, 0, 0, 0);
  await run('createNote', {
    description: 'Visita a la sala de ventas con @CarlosPérez', salesmen: [seller.id, seller2.id], clients: [carlos],
    units: [units.A102.id], eventName: 'Visita sala de ventas', startTime: start.toISOString(),
    endTime: new Date(start.getTime() + 3600000).toISOString(),
    reminders: [30, 1440].map((min) => new Date(start.getTime() - min * 60000).toISOString()) });
  const runAdmin = await as('admin@vika.example', 'admin1234');
  await runAdmin('adminCreateClient', {
    firstName: 'Jorge', lastName: 'Ramírez', nationalIdentification: '71234567', mobilePhone: '3037778899', inCharge: seller2.id });
}

main().then(() => console.log('seed done'), (e) => { console.error(e); process.exit(1); });
