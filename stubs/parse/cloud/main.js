// Cloud code of the local stand-in for the app's Parse backend: one function per name the app
// calls through ParseCloud. Each answers from the stored data for the calling user (its role and
// company) and returns a JSON string, which the app parses itself with Gson or org.json.
// Functions named vendedor* are for the salesman role, admin* for the admin role.
const M = { useMasterKey: true };
const DAY = 86400000;
const q = (cls) => new Parse.Query(cls);
const ref = (cls, id) => Parse.Object.extend(cls).createWithoutData(id);
const fail = (msg) => { throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'error - ' + msg); };
// Parse objects serialise with their fields, objectId, dates as {__type, iso}, files as
// {__type, name, url} and included pointers as nested objects; ACLs and session tokens are left out.
const out = (x) => JSON.stringify(x, (k, v) => (k === 'ACL' || k === 'sessionToken' ? undefined : v));
const sameId = (a, b) => !!a && !!b && a.id === b.id;
const uniq = (a) => [...new Set((Array.isArray(a) ? a : []).filter(Boolean).map(String))];

function toDate(s) {
  if (s === undefined || s === null || s === '') return undefined;
  const m = /^(\d{1,2})[/-](\d{1,2})[/-](\d{4})$/.exec(String(s)); // dd/MM/yyyy
  const d = m ? new Date(Date.UTC(+m[3], m[2] - 1, +m[1])) : new Date(s);
  return isNaN(d) ? fail('invalid date ' + s) : d;
}

// The calling user with its role and company.
async function me(req) {
  if (!req.user) fail('user not logged in');
  const u = await q(Parse.User).include(['role', 'company']).get(req.user.id, M);
  return { u, role: u.get('role') ? u.get('role').get('identifier') : null, company: u.get('company') };
}

function def(name, role, fn) {
  Parse.Cloud.define(name, async (req) => {
    const c = await me(req);
    if (role && c.role !== role) fail(`${name} is not for the ${c.role} role`);
    return fn(req.params || {}, c);
  });
}

// Lookups that keep the caller inside its company (and a salesman with its own clients).
const companyQuery = (cls, c) => q(cls).equalTo('company', c.company || ref('Company', 'none'));
const companyProjects = (c) => companyQuery('Project', c).notEqualTo('demo', true);

async function project(id, c, demo) {
  const p = await q('Project').get(id, M).catch(() => null);
  if (!p || (demo ? !p.get('demo') : p.get('demo') || !sameId(p.get('company'), c.company))) fail('project not found');
  return p;
}

async function unit(id, c) {
  const u = await q('ProjectUnit').include(['project', 'status']).get(id, M).catch(() => null);
  if (!u || !sameId(u.get('project').get('company'), c.company)) fail('unit not found');
  return u;
}

async function client(id, c) {
  const cl = await q('Client').include(['inCharge', 'company']).get(id, M).catch(() => null);
  if (!cl || !sameId(cl.get('company'), c.company) || (c.role === 'salesman' && !sameId(cl.get('inCharge'), c.u))) {
    fail('client not found');
  }
  return cl;
}

async function userIn(id, c) {
  const u = await q(Parse.User).get(id, M).catch(() => null);
  if (!u || !sameId(u.get('company'), c.company)) fail('user not found');
  return u;
}

const salesmen = (c) => companyQuery(Parse.User, c).include('role').ascending('lastName')
  .matchesQuery('role', q('Role').equalTo('identifier', 'salesman')).find(M);
const statuses = (c) => companyQuery('InterestStatus', c).ascending('order').find(M);

// Every change to a client, an interest or a note is recorded as an Activity of the caller.
async function activity(c, identifier, f) {
  const type = (await q('ActivityType').equalTo('identifier', identifier).first(M))
    || (await new Parse.Object('ActivityType', { identifier, name: identifier }).save(null, M));
  return new Parse.Object('Activity', {
    type, salesman: c.u, company: c.company, date: new Date(),
    clientIds: f.client ? [f.client.id] : [], unitIds: f.projectUnit ? [f.projectUnit.id] : [], ...f,
  }).save(null, M);
}

// --- Password reset (no session needed) ---
Parse.Cloud.define('sendresetpasswordemail', async (req) => {
  const email = String((req.params || {}).email || '').trim().toLowerCase();
  const u = email ? await q(Parse.User).equalTo('email', email).first(M) : null;
  if (!u) fail('user not found');
  await Parse.User.requestPasswordReset(email);
  return out([{ objectId: u.id, email }]);
});

// --- Projects and their media ---
def('projectsByCompany', null, async (p, c) =>
  out(await companyProjects(c).include('company').ascending('name').find(M)));
def('demoProjects', null, async () => out(await q('Project').equalTo('demo', true).ascending('name').find(M)));

const MEDIA = { planos: 'planta-grafica', renders: 'render', tours: 'tour', inmersion: 'imagen360', videos360: 'video360', ar: 'ar' };
for (const [prefix, type] of Object.entries(MEDIA)) {
  const media = (pr) => q('Media').equalTo('project', pr).equalTo('type', type).ascending('createdAt').find(M).then(out);
  def(prefix + 'ByProject', null, async (p, c) => media(await project(p.project, c, false)));
  def(prefix + 'ByDemoProject', null, async (p, c) => media(await project(p.project, c, true)));
}

def('unitsByProject', null, async (p, c) =>
  out(await q('ProjectUnit').equalTo('project', await project(p.project, c)).include(['project', 'status']).ascending('name').find(M)));

// --- Reports: {value, timeframe: {start, end}} per day (per week past 31 days) over the interval ---
async function chart(kind, p, c, seller) {
  const from = toDate(p.intervalFrom) || fail('incorrect fields'), to = toDate(p.intervalTo) || fail('incorrect fields');
  const off = (Number(p.timeOffset) || 0) * 60000, step = to - from > 31 * DAY ? 7 * DAY : DAY;
  const buckets = [];
  for (let s = Math.floor((from.getTime() + off) / DAY) * DAY - off; s < to.getTime(); s += step) {
    buckets.push({ value: 0, start: s, end: Math.min(s + step, to.getTime()) });
  }
  if (!buckets.length) return out([]);
  const start = new Date(buckets[0].start);
  let rows, field, amount;
  if (kind === 'contacts') {
    const query = companyQuery('Client', c).greaterThanOrEqualTo('createdAt', start).lessThan('createdAt', to);
    if (seller) query.equalTo('inCharge', seller);
    rows = await query.limit(10000).find(M); field = 'createdAt'; amount = () => 1;
  } else {
    const query = q('ProjectUnit').matchesQuery('project', companyProjects(c))
      .greaterThanOrEqualTo('soldAt', start).lessThan('soldAt', to);
    if (seller) query.equalTo('soldBy', seller);
    rows = await query.limit(10000).find(M); field = 'soldAt';
    amount = kind === 'sales' ? (r) => Number(r.get('price')) || 0 : () => 1;
  }
  for (const r of rows) {
    const t = r.get(field).getTime(), b = buckets.find((x) => t >= x.start && t < x.end);
    if (b) b.value += amount(r);
  }
  return out(buckets.map((b) => ({ value: b.value, timeframe: { start: new Date(b.start), end: new Date(b.end) } })));
}

for (const [name, kind] of [['totalsalesData', 'sales'], ['soldUnitsData', 'units'], ['contactsAdquiredData', 'contacts']]) {
  // The plain variant: the company for an admin, the caller's own figures otherwise. The admin
  // variant serves the Top 10's seller view, which the reports show to every role.
  def(name, null, (p, c) => chart(kind, p, c, c.role === 'admin' ? null : c.u));
  def('admin' + name[0].toUpperCase() + name.slice(1), null, async (p, c) =>
    chart(kind, p, c, p.salesman ? await userIn(p.salesman, c) : null));
}

def('topSalesmen', null, async (p, c) => {
  const sold = await q('ProjectUnit').matchesQuery('project', companyProjects(c)).exists('soldBy').limit(10000).find(M);
  const rows = (await salesmen(c)).map((u) => {
    const mine = sold.filter((x) => sameId(x.get('soldBy'), u));
    return { ...u.toJSON(), sales: mine.reduce((s, x) => s + (Number(x.get('price')) || 0), 0), soldUnits: mine.length };
  });
  rows.sort((a, b) => b.sales - a.sales || b.soldUnits - a.soldUnits);
  return out(rows.slice(0, 10));
});

// --- People ---
def('adminUsersByCompany', 'admin', async (p, c) => out(await companyQuery(Parse.User, c).include('role').ascending('lastName').find(M)));
def('adminSalesmenByCompany', 'admin', async (p, c) => out(await salesmen(c)));
def('noteSalesmenList', null, async (p, c) => out(await salesmen(c)));

// --- Clients (leads) ---
const clientsOf = (c) => (c.role === 'admin' ? companyQuery('Client', c) : q('Client').equalTo('inCharge', c.u));
const listClients = (c) => clientsOf(c).include(['inCharge', 'company']).descending('createdAt').limit(1000).find(M).then(out);
def('vendedorClientsByUser', 'salesman', (p, c) => listClients(c));
def('adminClientsByCompany', 'admin', (p, c) => listClients(c));
def('noteClientsList', null, (p, c) => listClients(c));

const CLIENT_FIELDS = ['firstName', 'lastName', 'nationalIdentification', 'mobilePhone', 'email', 'phone', 'address', 'birthdate', 'city', 'country'];
async function saveClient(p, c, cl) {
  if (!p.firstName || !p.lastName) fail('incorrect fields');
  const isNew = !cl;
  cl = cl || new Parse.Object('Client', { company: c.company });
  for (const k of CLIENT_FIELDS) {
    const v = k === 'birthdate' ? toDate(p[k]) : p[k];
    if (v !== undefined && v !== null && v !== '') cl.set(k, v); else if (!isNew) cl.unset(k);
  }
  if (c.role === 'admin' && p.inCharge) cl.set('inCharge', await userIn(p.inCharge, c));
  else if (!cl.get('inCharge')) cl.set('inCharge', c.u);
  await cl.save(null, M);
  await activity(c, isNew ? 'newclient' : 'updateclient', { client: cl });
  return cl.id;
}
for (const [prefix, role] of [['vendedor', 'salesman'], ['admin', 'admin']]) {
  def(prefix + 'CreateClient', role, (p, c) => saveClient(p, c, null));
  def(prefix + 'UpdateClient', role, async (p, c) => saveClient(p, c, await client(p.objectId, c)));
  def(prefix + 'GetClient', role, async (p, c) => out(await client(p.id, c)));
}

// --- Interests and activities ---
const listInterests = (query) => query.include(['client', 'projectUnit', 'project', 'status']).ascending('createdAt').find(M).then(out);
const listActivities = (query) => query.include(['type', 'salesman', 'client', 'note', 'clientInterest.projectUnit',
  'clientInterest.project', 'clientInterest.status', 'pastClientInterestStatus', 'newClientInterestStatus'])
  .descending('date').limit(200).find(M).then(out);

async function createInterest(p, c) {
  const cl = await client(p.client, c), u = await unit(p.projectUnit, c);
  if (u.get('status')) fail('unit sold');
  if (await q('ClientInterest').equalTo('client', cl).equalTo('projectUnit', u).first(M)) fail('interest taken');
  const [first] = await statuses(c);
  const i = await new Parse.Object('ClientInterest', {
    client: cl, projectUnit: u, project: u.get('project'), status: first, lostSale: false,
    salesman: cl.get('inCharge') || c.u, company: c.company,
  }).save(null, M);
  await activity(c, 'newinterest', { client: cl, projectUnit: u, clientInterest: i, newClientInterestStatus: first });
  return out(i);
}

// The last status closes the interest: a sale marks its unit sold, a lost sale leaves it free.
async function updateInterest(p, c) {
  const cl = await client(p.client, c);
  const i = await q('ClientInterest').equalTo('client', cl).include(['status', 'projectUnit']).get(p.objectId, M).catch(() => null);
  if (!i) fail('interest not found');
  const all = await statuses(c), st = all.find((s) => s.id === p.status) || fail('status not found');
  const past = i.get('status'), lost = p.lostSale === true || p.lostSale === 'true', u = i.get('projectUnit');
  if (sameId(st, all[all.length - 1]) && !lost) {
    if (u.get('status') && !sameId(u.get('clientInterest'), i)) fail('unit sold');
    u.set({ status: st, soldAt: new Date(), soldBy: i.get('salesman') || c.u, clientInterest: i });
  } else if (sameId(u.get('clientInterest'), i)) {
    ['status', 'soldAt', 'soldBy', 'clientInterest'].forEach((k) => u.unset(k));
  }
  i.set({ status: st, lostSale: lost });
  await Parse.Object.saveAll([i, u], M);
  await activity(c, 'updateinterest', {
    client: cl, projectUnit: u, clientInterest: i, pastClientInterestStatus: past, newClientInterestStatus: st,
  });
  return out(i);
}

for (const [prefix, role] of [['vendedor', 'salesman'], ['admin', 'admin']]) {
  def(prefix + 'InterestsByClient', role, async (p, c) => listInterests(q('ClientInterest').equalTo('client', await client(p.client, c))));
  def(prefix + 'ActivitiesByClient', role, async (p, c) => listActivities(q('Activity').containsAll('clientIds', [(await client(p.client, c)).id])));
  def(prefix + 'CreateClientInterest', role, createInterest);
  def(prefix + 'UpdateClientInterest', role, updateInterest);
}
def('vendedorActivitiesByUser', 'salesman', (p, c) => listActivities(q('Activity').equalTo('salesman', c.u)));
def('adminActivitiesByCompany', 'admin', (p, c) => listActivities(companyQuery('Activity', c)));
def('clientInterestStatusByCompany', null, async (p, c) => out(await statuses(c)));
def('interestsByProjectUnit', null, async (p, c) => listInterests(q('ClientInterest').equalTo('projectUnit', await unit(p.projectUnit, c))));
def('activitiesByProjectUnit', null, async (p, c) => listActivities(q('Activity').containsAll('unitIds', [(await unit(p.projectUnit, c)).id])));

// --- Notes and events: a note names salesmen, clients and units by id and may carry an event ---
async function saveNote(p, c, n) {
  if (!String(p.description || '').trim()) fail('incorrect fields');
  n = n || new Parse.Object('Note', { author: c.u, company: c.company });
  n.set({ description: p.description, salesmen: uniq(p.salesmen), clients: uniq(p.clients), units: uniq(p.units) });
  n.set('reminders', (Array.isArray(p.reminders) ? p.reminders : []).map(toDate));
  if (p.eventName) n.set({ eventName: p.eventName, startTime: toDate(p.startTime) || fail('incorrect fields') });
  if (toDate(p.endTime)) n.set('endTime', toDate(p.endTime)); else n.unset('endTime');
  await n.save(null, M);
  const [cl] = n.get('clients'), [u] = n.get('units');
  await activity(c, 'note', {
    note: n, clientIds: n.get('clients'), unitIds: n.get('units'),
    ...(cl && { client: ref('Client', cl) }), ...(u && { projectUnit: ref('ProjectUnit', u) }),
  });
  return out(n);
}
def('createNote', null, (p, c) => saveNote(p, c, null));
def('updateNote', null, async (p, c) => {
  const n = await companyQuery('Note', c).get(p.id, M).catch(() => null);
  return saveNote(p, c, n || fail('note not found'));
});
def('getEvents', null, async (p, c) => {
  const query = c.role === 'admin' ? companyQuery('Note', c) : q('Note').containsAll('salesmen', [c.u.id]);
  return out(await query.exists('eventName').ascending('startTime').find(M));
});

// --- Push tokens ---
def('createFirebaseToken', null, async (p, c) => {
  if (!p.token) fail('incorrect fields');
  const t = (await q('FirebaseToken').equalTo('token', p.token).first(M)) || new Parse.Object('FirebaseToken', { token: p.token });
  return out(await t.save({ user: c.u }, M));
});
