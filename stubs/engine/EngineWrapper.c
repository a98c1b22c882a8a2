/* Plain stand-in for the native bridge engine (libEngineWrapper) behind NetworkProtocol's JNI methods:
 * it deals, keeps the rules of auction and play, and scores; it is not a bridge-playing engine. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_solnolor_abridgebaron_NetworkProtocol_##name
#define ARGS JNIEnv *env, jobject self
#define INVALID 133
#define NT 4
#define MAXCALLS 400

/* Seats 0..3 = N E S W, side 0 = N-S, 1 = E-W. Cards 0..51 = suit*13 + rank (0 = two .. 12 = ace). */
typedef struct {
	int deal, dealer, table, replay;
	int orig[4][4];                 /* [seat][suit] rank bitmaps as dealt */
	int nc, call[MAXCALLS];         /* calls in order, the dealer's first */
	int np, play[52];               /* cards in order */
	int claimed, claim_ns;          /* ended by a claim; N-S share of the tricks that were left */
	/* derived from the above by derive() */
	int done_auction, passed, lastbid, bidder, dbl, contract, strain, decl, dummy, caller;
	int cur[4][4], leader[14], won[2], ntr, incur, toplay, over;
} Game;

/* Running score: duplicate board (two tables) plus IMP totals, and the rubber sheet. */
typedef struct {
	int t1, t2, pass[2], tricks[2], over[2], ns[2], yt, bt;
	int game, games[2], rdone, rwin, past[2];
	int nbelow[3][2], below[3][2][12], nabove[2], above[2][64];
} Sheet;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static int method = 2, canclaim, human[4] = {0, 0, 1, 0};
static Game G;
static Sheet S, pre;                /* pre = the sheet before the current deal was scored */
static int pre_valid, scored, offered, hint = -1, claimseat = -1;

#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define READ(expr) do { int r_; LOCK; r_ = (expr); UNLOCK; return r_; } while (0)
#define IN_AUCTION(g) ((g)->deal && !(g)->done_auction)
#define IN_PLAY(g) ((g)->deal && (g)->contract && !(g)->over)

static int side(int s) { return s & 1; }
static int tag(int card) { return (card / 13) * 8192 | 1 << card % 13; }

static int count(int bits)
{
	int n = 0;
	for (; bits; bits &= bits - 1) n++;
	return n;
}

static int lowest(int bits) { int r = 0; while (!(bits >> r & 1)) r++; return r; }
static int highest(int bits) { int r = 12; while (!(bits >> r & 1)) r--; return r; }

/* ---------------------------------------------------------------- deal and derived state */

static void deal_cards(int n, int orig[4][4])
{
	unsigned x = (unsigned)n * 2654435761u ^ 0x5bd1e995u;
	int d[52], i;
	if (!x) x = 1;
	for (i = 0; i < 52; i++) d[i] = i;
	for (i = 51 + 8; i > 0; i--) {
		x ^= x << 13; x ^= x >> 17; x ^= x << 5;
		if (i <= 51) { int j = x % (i + 1), t = d[i]; d[i] = d[j]; d[j] = t; }
	}
	memset(orig, 0, sizeof(int) * 16);
	for (i = 0; i < 52; i++) orig[i / 13][d[i] / 13] |= 1 << d[i] % 13;
}

/* card a beats the trick's current winner b */
static int beats(const Game *g, int a, int b)
{
	if (a / 13 == b / 13) return a % 13 > b % 13;
	return a / 13 == g->strain;
}

static int best(const Game *g, const int *t, int n)
{
	int b = 0, i;
	for (i = 1; i < n; i++) if (beats(g, t[i], t[b])) b = i;
	return b;
}

static void derive(Game *g)
{
	int passes = 0, i;
	g->lastbid = 0; g->bidder = -1; g->dbl = 0;
	for (i = 0; i < g->nc; i++) {
		int c = g->call[i];
		if (c == 0) passes++;
		else if (c >= 16) { passes = 0; g->lastbid = c; g->bidder = (g->dealer + i) % 4; g->dbl = 0; }
		else { passes = 0; g->dbl = c; }
	}
	g->caller = (g->dealer + g->nc) % 4;
	g->passed = !g->lastbid && g->nc >= 4;
	g->done_auction = g->passed || (g->lastbid && passes >= 3);
	g->contract = g->done_auction ? g->lastbid : 0;
	g->strain = g->lastbid ? g->lastbid % 16 : NT;
	g->decl = g->dealer;
	for (i = 0; g->lastbid && i < g->nc; i++) {
		int s = (g->dealer + i) % 4;
		if (side(s) == side(g->bidder) && g->call[i] >= 16 && g->call[i] % 16 == g->strain) { g->decl = s; break; }
	}
	g->dummy = (g->decl + 2) % 4;
	memcpy(g->cur, g->orig, sizeof g->cur);
	g->won[0] = g->won[1] = g->ntr = 0;
	for (i = 0; i < 14; i++) g->leader[i] = -1;
	if (g->contract) g->leader[0] = (g->decl + 1) % 4;
	for (i = 0; g->contract && i < g->np; i++) {
		int c = g->play[i], p = (g->leader[g->ntr] + i % 4) % 4;
		g->cur[p][c / 13] &= ~(1 << c % 13);
		if (i % 4 == 3) {
			int w = (g->leader[g->ntr] + best(g, g->play + i - 3, 4)) % 4;
			g->leader[++g->ntr] = w;
			g->won[side(w)]++;
		}
	}
	g->incur = g->np % 4;
	if (g->claimed) { g->won[0] += g->claim_ns; g->won[1] += 13 - g->ntr - g->claim_ns; }
	g->over = g->passed || g->np == 52 || g->claimed;
	g->toplay = g->contract && !g->over ? (g->leader[g->ntr] + g->incur) % 4 : -1;
}

/* the seat whose player acts for seat p: in play declarer acts for dummy, a human dummy for a computer declarer */
static int owner(const Game *g, int p)
{
	int o;
	if (!g->contract) return p;
	o = p == g->dummy ? g->decl : p;
	if (o == g->decl && !human[o] && human[g->dummy]) o = g->dummy;
	return o;
}

static int is_human(const Game *g, int p) { return !g->replay && human[owner(g, p)]; }

static int legal_call(const Game *g, int c)
{
	int s = g->caller;
	if (c == 0) return 1;
	if (c == 1) return g->lastbid && !g->dbl && side(g->bidder) != side(s);
	if (c == 2) return g->dbl == 1 && side(g->bidder) == side(s);
	return c > g->lastbid && c / 16 >= 1 && c / 16 <= 7 && c % 16 <= NT;
}

static int legal_play(const Game *g, int card)
{
	const int *h = g->cur[g->toplay];
	int led;
	if (card < 0 || card > 51 || !(h[card / 13] >> card % 13 & 1)) return 0;
	if (!g->incur) return 1;
	led = g->play[g->np - g->incur] / 13;
	return card / 13 == led || !h[led];
}

/* ---------------------------------------------------------------- computer policies */

static int hcp(const int *h)
{
	int s, n = 0;
	for (s = 0; s < 4; s++) n += (h[s] >> 12 & 1) * 4 + (h[s] >> 11 & 1) * 3 + (h[s] >> 10 & 1) * 2 + (h[s] >> 9 & 1);
	return n;
}

static int longest(const int *h)
{
	int s, b = -1;
	for (s = 0; s < 4; s++) if (h[s] && (b < 0 || count(h[s]) >= count(h[b]))) b = s;
	return b;
}

static int balanced(const int *h)
{
	int s, doubletons = 0;
	for (s = 0; s < 4; s++) {
		if (count(h[s]) < 2) return 0;
		doubletons += count(h[s]) == 2;
	}
	return doubletons <= 1;
}

/* Opens with 12+ HCP in its longest suit (1NT-style with 15-17 balanced), supports a strain partner
 * bid with 6+ HCP and 3+ cards, never above level 4, never doubles, bids at most twice. */
static int policy_call(const Game *g)
{
	int s = g->caller, pt = (s + 2) % 4, mine = 0, pstrain = -1, strain = -1, bidstrain[5] = {0}, i, l;
	const int *h = g->orig[s];
	for (i = 0; i < g->nc; i++) {
		int c = g->call[i], who = (g->dealer + i) % 4;
		if (c < 16) continue;
		if (who == s) { mine++; bidstrain[c % 16] = 1; }
		if (who == pt) pstrain = c % 16;
	}
	if (mine >= 2) return 0;
	if (pstrain >= 0 && pstrain < NT && !bidstrain[pstrain] && hcp(h) >= 6 && count(h[pstrain]) >= 3) strain = pstrain;
	else if (!mine && hcp(h) >= 12) strain = hcp(h) >= 15 && hcp(h) <= 17 && balanced(h) ? NT : longest(h);
	for (l = 1; strain >= 0 && l <= 4; l++) if (l * 16 + strain > g->lastbid) return l * 16 + strain;
	return 0;
}

/* Leads the top of its longest suit; follows with the cheapest winner unless partner is winning,
 * else its lowest card; void, ruffs as cheaply as it can unless partner wins, else discards low. */
static int policy_play(const Game *g)
{
	int p = g->toplay, s, r, led, w, wseat, mates;
	const int *h = g->cur[p], *t = g->play + g->np - g->incur;
	if (!g->incur) { s = longest(h); return s * 13 + highest(h[s]); }
	led = t[0] / 13;
	w = best(g, t, g->incur);
	wseat = (g->leader[g->ntr] + w) % 4;
	mates = side(wseat) == side(p);
	if (h[led]) {
		for (r = 0; !mates && r < 13; r++) if (h[led] >> r & 1 && beats(g, led * 13 + r, t[w])) return led * 13 + r;
		return led * 13 + lowest(h[led]);
	}
	if (!mates && g->strain < NT)
		for (r = 0; r < 13; r++) if (h[g->strain] >> r & 1 && beats(g, g->strain * 13 + r, t[w])) return g->strain * 13 + r;
	for (s = 0, r = -1; s < 4; s++) if (s != g->strain && h[s] && (r < 0 || count(h[s]) > count(h[r]))) r = s;
	if (r < 0) r = g->strain;
	return r * 13 + lowest(h[r]);
}

/* plays the rest of the deal on a copy with the computer's policy for all four seats */
static int tricks_left_for(const Game *g, int sd)
{
	Game t = *g;
	while (IN_PLAY(&t)) { int c = policy_play(&t); t.play[t.np++] = c; derive(&t); }
	return t.won[sd] - g->won[sd];
}

/* ---------------------------------------------------------------- scoring */

static int trick_score(int level, int strain, int dbl)
{
	int s = strain == NT ? 40 + 30 * (level - 1) : (strain >= 2 ? 30 : 20) * level;
	return s << dbl;
}

static int penalty(int down, int dbl, int vul)
{
	int i, p = 0;
	if (!dbl) return down * (vul ? 100 : 50);
	for (i = 1; i <= down; i++) p += i == 1 ? (vul ? 200 : 100) : (i <= 3 && !vul) ? 200 : 300;
	return p * dbl;
}

/* overtricks, insult and slam: the made contract's points other than the trick score and game bonus */
static int extras(int level, int strain, int dbl, int vul, int over)
{
	int s = over * (dbl ? (vul ? 200 : 100) * dbl : strain >= 2 ? 30 : 20) + dbl * 50;
	if (level == 6) s += vul ? 750 : 500;
	if (level == 7) s += vul ? 1500 : 1000;
	return s;
}

static int duplicate_score(const Game *g, int vul)
{
	int level = g->contract / 16, d = side(g->decl), over = g->won[d] - level - 6, t;
	if (over < 0) return -penalty(-over, g->dbl, vul);
	t = trick_score(level, g->strain, g->dbl);
	return t + (t >= 100 ? (vul ? 500 : 300) : 50) + extras(level, g->strain, g->dbl, vul, over);
}

static int imps(int diff)
{
	static const int bound[] = {10, 40, 80, 120, 160, 210, 260, 310, 360, 420, 490, 590, 740, 890,
		1090, 1290, 1490, 1740, 1990, 2240, 2490, 2990, 3490, 3990};
	int i = 0;
	diff = abs(diff);
	while (i < 24 && diff > bound[i]) i++;
	return i;
}

static int rubber_total(const Sheet *s, int d)
{
	int n = 0, i, j;
	for (i = 0; i < s->nabove[d]; i++) n += s->above[d][i];
	for (i = 0; i < 3; i++) for (j = 0; j < s->nbelow[i][d]; j++) n += s->below[i][d][j];
	return n;
}

static int game_below(const Sheet *s, int gm, int d)
{
	int n = 0, j;
	for (j = 0; j < s->nbelow[gm][d]; j++) n += s->below[gm][d][j];
	return n;
}

static void add_above(Sheet *s, int d, int v)
{
	if (s->nabove[d] < 64) s->above[d][s->nabove[d]++] = v;
	else s->above[d][63] += v;
}

static int vul(int pair)
{
	static const int cycle[16] = {0, 1, 2, 3, 1, 2, 3, 0, 2, 3, 0, 1, 3, 0, 1, 2};
	const Sheet *s = pre_valid ? &pre : &S;
	if (!G.deal || pair < 0 || pair > 1) return 0;
	if (method == 2) return cycle[(G.deal - 1) % 16] >> pair & 1;
	return !s->rdone && s->games[pair] > 0;
}

static void score_rubber(const Game *g)
{
	Sheet *s = &S;
	int d, level, over, v, x;
	if (s->rdone) {   /* the rubber finished with the deal before: start a new one */
		s->past[0] += rubber_total(s, 0);
		s->past[1] += rubber_total(s, 1);
		s->game = s->games[0] = s->games[1] = s->rdone = 0;
		memset(s->nbelow, 0, sizeof s->nbelow);
		memset(s->nabove, 0, sizeof s->nabove);
	}
	if (g->passed) return;
	d = side(g->decl); level = g->contract / 16; over = g->won[d] - level - 6; v = s->games[d] > 0;
	if (over < 0) { add_above(s, 1 - d, penalty(-over, g->dbl, v)); return; }
	if (s->nbelow[s->game][d] < 12) s->below[s->game][d][s->nbelow[s->game][d]++] = trick_score(level, g->strain, g->dbl);
	if ((x = extras(level, g->strain, g->dbl, v, over))) add_above(s, d, x);
	if (game_below(s, s->game, d) >= 100) {
		if (++s->games[d] == 2) { add_above(s, d, s->games[1 - d] ? 500 : 700); s->rdone = 1; s->rwin = d; }
		else s->game++;
	}
}

static void score_duplicate(const Game *g)
{
	int t = g->table - 1, d = side(g->decl), sc;
	S.pass[t] = g->passed;
	S.tricks[t] = g->passed ? 0 : g->won[d];
	S.over[t] = g->passed ? 0 : g->won[d] - g->contract / 16 - 6;
	sc = g->passed ? 0 : duplicate_score(g, vul(d));
	S.ns[t] = d == 0 ? sc : -sc;
	if (t == 0) { S.t1 = 1; S.t2 = 0; return; }
	S.t2 = 1;
	sc = S.ns[0] - S.ns[1];   /* in favour of the team sitting N-S at table 1 */
	if (sc > 0) S.yt += imps(sc);
	if (sc < 0) S.bt += imps(sc);
}

/* scores the deal the moment it ends */
static void finish(void)
{
	hint = -1;
	if (!G.over || scored) return;
	if (G.table == 1) { pre = S; pre_valid = 1; }
	if (method == 2) score_duplicate(&G);
	else { score_rubber(&G); S.t1 = 1; }
	scored = 1;
}

static void unscore(void)
{
	if (pre_valid) S = pre;
	pre_valid = scored = 0;
}

static void start_table(int table)
{
	G.table = table; G.replay = table == 2;
	G.nc = G.np = G.claimed = 0;
	scored = offered = 0; hint = claimseat = -1;
	derive(&G);
}

static void end_by_claim(int ns)
{
	G.claimed = 1; G.claim_ns = ns;
	derive(&G);
	finish();
}

/* ---------------------------------------------------------------- results and texts */

static jintArray arr(JNIEnv *env, const int *v, int n)
{
	jintArray a = (*env)->NewIntArray(env, n);
	if (a) (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)v);
	return a;
}

static void call_result(int *r, int seat, int c)
{
	int v[7] = {seat, c, G.done_auction ? G.contract : INVALID, G.strain, G.dbl, G.decl, G.dummy};
	memcpy(r, v, sizeof v);
}

static void do_call(int c, int *r)
{
	int seat = G.caller;
	if (!IN_AUCTION(&G) || !legal_call(&G, c)) {
		int v[7] = {seat, INVALID, INVALID, NT, 0, 0, 2};
		memcpy(r, v, sizeof v);
		return;
	}
	G.call[G.nc++] = c;
	derive(&G);
	finish();
	call_result(r, seat, c);
}

static void do_play(int card, int *r)
{
	int seat = G.toplay, ok = IN_PLAY(&G) && legal_play(&G, card), v[7];
	if (ok) { G.play[G.np++] = card; derive(&G); finish(); }
	v[0] = ok ? seat : 4; v[1] = ok ? tag(card) : -1; v[2] = G.incur; v[3] = G.ntr;
	v[4] = G.won[0]; v[5] = G.won[1]; v[6] = G.toplay >= 0 ? G.toplay : G.leader[G.ntr];
	memcpy(r, v, sizeof v);
}

static void call_name(char *b, int c)
{
	static const char *st[] = {"C", "D", "H", "S", "NT"};
	sprintf(b, "%d%s", c / 16, st[c % 16]);
}

/* what a call by player p shows, by the rules of the computer's policy */
static void describe(char *b, int p)
{
	int c = -1, i, j, pstrain = -1;
	char name[8];
	b[0] = 0;
	if (!G.deal || p < 0 || p > 3) return;
	if (hint >= 0 && IN_AUCTION(&G) && p == G.caller) { c = hint; i = G.nc; }
	else for (i = G.nc - 1; i >= 0; i--) if ((G.dealer + i) % 4 == p) { c = G.call[i]; break; }
	if (c < 0) return;
	if (c < 16) { strcpy(b, c == 0 ? "Pass" : c == 1 ? "Double: penalty" : "Redouble"); return; }
	for (j = 0; j < i; j++) if ((G.dealer + j) % 4 == (p + 2) % 4 && G.call[j] >= 16) pstrain = G.call[j] % 16;
	call_name(name, c);
	sprintf(b, "%s: %s", name, c % 16 == pstrain ? "support for partner, 6+ HCP, 3+ cards"
		: c % 16 == NT ? "15-17 HCP, balanced" : "12+ HCP, longest suit");
}

static void list(char *b, size_t n, const int *v, int cnt, const char *sep)
{
	size_t k = 0;
	int i;
	b[0] = 0;
	for (i = 0; i < cnt && k < n; i++) k += snprintf(b + k, n - k, "%s%d", i ? sep : "", v[i]);
}

static void dup_json(char *o, size_t n)
{
	char f[2][4][16], yi[16] = " ", bi[16] = " ", yd[16] = " ", bd[16] = " ";
	int t, done[2] = {S.t1, S.t2}, diff = S.ns[0] - S.ns[1];
	for (t = 0; t < 2; t++) {
		if (!done[t]) { strcpy(f[t][0], " "); strcpy(f[t][1], " "); strcpy(f[t][2], " "); strcpy(f[t][3], " "); continue; }
		if (S.pass[t] || !S.over[t]) strcpy(f[t][0], S.pass[t] ? " " : "=");
		else sprintf(f[t][0], "%+d", S.over[t]);
		sprintf(f[t][1], "%d", S.tricks[t]);
		if (S.over[t]) sprintf(f[t][2], "%+d", S.over[t]); else strcpy(f[t][2], "0");
		sprintf(f[t][3], "%d", S.ns[t]);
	}
	if (S.t2) {
		sprintf(yi, "%d", diff > 0 ? imps(diff) : 0); sprintf(bi, "%d", diff < 0 ? imps(diff) : 0);
		sprintf(yd, "%d", diff); sprintf(bd, "%d", -diff);
	}
	snprintf(o, n, "{\"t1c\":\"%s\",\"t1b\":\"%s\",\"t1o\":\"%s\",\"t1t\":\"%s\","
		"\"t2c\":\"%s\",\"t2b\":\"%s\",\"t2o\":\"%s\",\"t2t\":\"%s\","
		"\"ys\":\"%d\",\"bs\":\"%d\",\"yi\":\"%s\",\"bi\":\"%s\",\"yd\":\"%s\",\"bd\":\"%s\","
		"\"yt\":\"%d\",\"bt\":\"%d\",\"nb\":\"Total Score: \",\"t1scored\":%s,\"t2scored\":%s}",
		f[0][0], f[0][1], f[0][2], f[0][3], f[1][0], f[1][1], f[1][2], f[1][3],
		S.t1 ? S.ns[0] : 0, S.t2 ? -S.ns[1] : 0, yi, bi, yd, bd, S.yt, S.bt,
		S.t1 ? "true" : "false", S.t2 ? "true" : "false");
}

static void rubber_json(char *o, size_t n)
{
	char a[2][512], cg[3][2][96], gs[3][2][16];
	int i, d;
	size_t k;
	for (d = 0; d < 2; d++) {
		list(a[d], sizeof a[d], S.above[d], S.nabove[d], "\\n");
		for (i = 0; i < 3; i++) {
			list(cg[i][d], sizeof cg[i][d], S.below[i][d], S.nbelow[i][d], " ");
			if (S.nbelow[i][d]) sprintf(gs[i][d], "%d", game_below(&S, i, d)); else gs[i][d][0] = 0;
		}
	}
	k = snprintf(o, n, "{\"nsa\":\"%s\",\"ewa\":\"%s\"", a[0], a[1]);
	for (d = 0; d < 2; d++) for (i = 0; i < 3 && k < n; i++)
		k += snprintf(o + k, n - k, ",\"%scg%d\":\"%s\",\"%sg%d\":\"%s\"", d ? "ew" : "ns", i + 1, cg[i][d], d ? "ew" : "ns", i + 1, gs[i][d]);
	if (k < n) snprintf(o + k, n - k, ",\"nstotal\":\"%d\",\"ewtotal\":\"%d\",\"nsgt\":\"%d\",\"ewgt\":\"%d\","
		"\"gtl\":\"Grand Total\",\"nsr\":%s,\"ewr\":%s,\"t1scored\":%s}",
		rubber_total(&S, 0), rubber_total(&S, 1), S.past[0] + rubber_total(&S, 0), S.past[1] + rubber_total(&S, 1),
		S.rdone && S.rwin == 0 ? "true" : "false", S.rdone && S.rwin == 1 ? "true" : "false", S.t1 ? "true" : "false");
}

/* ---------------------------------------------------------------- JNI: lifecycle and settings */

FN(jint, initEngineJNI)(ARGS, jint scoring, jint skill, jboolean dd, jstring ns, jstring ew, jint deal, jboolean again)
{
	LOCK;
	if (scoring == 1 || scoring == 2) method = scoring;
	if (!again) {
		memset(human, 0, sizeof human); human[2] = 1;
		memset(&S, 0, sizeof S); pre_valid = 0;
	}
	UNLOCK;
	return 1;
}

FN(jboolean, setScoringMethodJNI)(ARGS, jint s)
{
	if (s != 1 && s != 2) return JNI_FALSE;
	LOCK;
	if (s != method) { method = s; memset(&S, 0, sizeof S); pre_valid = 0; }
	UNLOCK;
	return JNI_TRUE;
}

FN(jboolean, setSkillLevelJNI)(ARGS, jint sl, jboolean real) { return JNI_TRUE; }
FN(jboolean, setDoubleDummyJNI)(ARGS, jboolean dd) { return JNI_TRUE; }
FN(jboolean, setConventionCardJNI)(ARGS, jstring c, jint player) { return JNI_TRUE; }

/* ---------------------------------------------------------------- JNI: deals and hands */

/* (deal number, best hand, dealer, deal source, computer may claim); deal 0 restarts the current deal */
FN(jint, loadDealJNI)(ARGS, jint dl, jint besthand, jint dealer, jint source, jboolean claims)
{
	int r = 0;
	LOCK;
	canclaim = claims;
	if (dl > 0) {
		G.deal = dl; G.dealer = (dl - 1) % 4;
		deal_cards(dl, G.orig);
		pre_valid = 0; S.t1 = S.t2 = 0;
		start_table(1);
		r = dl;
	} else if (dl == 0 && G.deal) {
		unscore();
		start_table(1);
		r = G.deal;
	}
	UNLOCK;
	return r;
}

FN(jint, getDealNumberJNI)(ARGS) { READ(G.deal); }
FN(jint, getDealerJNI)(ARGS) { READ(G.dealer); }

FN(jboolean, isVulnerableJNI)(ARGS, jint pair) { READ(vul(pair)); }

static int ok_seat_suit(int seat, int suit) { return seat >= 0 && seat < 4 && suit >= 0 && suit < 4; }

FN(jint, getOriginalHandJNI)(ARGS, jint seat, jint suit) { READ(ok_seat_suit(seat, suit) ? G.orig[seat][suit] : 0); }
FN(jint, getCurrentHandJNI)(ARGS, jint seat, jint suit) { READ(ok_seat_suit(seat, suit) ? G.cur[seat][suit] : 0); }
FN(jboolean, isInOriginalHandJNI)(ARGS, jint seat, jint suit, jint rank) { READ(ok_seat_suit(seat, suit) && (G.orig[seat][suit] & rank)); }
FN(jboolean, isInCurrentHandJNI)(ARGS, jint seat, jint suit, jint rank) { READ(ok_seat_suit(seat, suit) && (G.cur[seat][suit] & rank)); }

/* ---------------------------------------------------------------- JNI: status, auction, play */

FN(jintArray, getEngineStatusJNI)(ARGS)
{
	int r[3] = {-1, -1, 1};
	LOCK;
	if (G.deal && !G.done_auction) { r[0] = G.caller; r[1] = is_human(&G, G.caller) ? 0 : 2; r[2] = G.nc ? 4 : 3; }
	else if (G.deal && G.over) { r[1] = 18; r[2] = G.passed ? 11 : 8; }
	else if (G.deal) { r[0] = G.toplay; r[1] = is_human(&G, G.toplay) ? 1 : 2; r[2] = G.np ? 7 : 6; }
	UNLOCK;
	return arr(env, r, 3);
}

FN(jint, getcurrentPlayerJNI)(ARGS)
{
	READ(!G.deal ? 0 : G.toplay >= 0 ? G.toplay : !G.done_auction ? G.caller : G.contract ? G.leader[G.ntr] : G.dealer);
}

FN(jint, getNumberOfCallsJNI)(ARGS) { READ(G.nc); }

FN(jint, getminBidJNI)(ARGS)
{
	READ(!G.lastbid ? 16 : G.lastbid == 116 ? INVALID : G.lastbid % 16 == NT ? G.lastbid + 12 : G.lastbid + 1);
}

FN(jboolean, isDoubeleLegalJNI)(ARGS) { READ(IN_AUCTION(&G) && legal_call(&G, 1)); }

FN(jboolean, isReDoubeleLegalJNI)(ARGS) { READ(IN_AUCTION(&G) && legal_call(&G, 2)); }

FN(jintArray, humanCallJNI)(ARGS, jint c)
{
	int r[7];
	LOCK; do_call(c, r); UNLOCK;
	return arr(env, r, 7);
}

FN(jintArray, computerCallJNI)(ARGS)
{
	int r[7];
	LOCK; do_call(IN_AUCTION(&G) ? policy_call(&G) : INVALID, r); UNLOCK;
	return arr(env, r, 7);
}

static int card_of(int rank, int suit)
{
	int r;
	if (suit < 0 || suit > 3 || rank <= 0 || rank >= 8192 || (rank & (rank - 1))) return -1;
	for (r = 0; !(rank >> r & 1); r++);
	return suit * 13 + r;
}

/* called with (rank bit, suit), for the current player */
FN(jintArray, humanPlayJNI)(ARGS, jint rank, jint suit)
{
	int r[7];
	LOCK; do_play(card_of(rank, suit), r); UNLOCK;
	return arr(env, r, 7);
}

FN(jintArray, computerPlayJNI)(ARGS)
{
	int r[7];
	LOCK; do_play(IN_PLAY(&G) ? policy_play(&G) : -1, r); UNLOCK;
	return arr(env, r, 7);
}

FN(jint, getTrickLeaderJNI)(ARGS, jint t) { READ(G.contract && t >= 0 && t <= G.ntr ? G.leader[t] : -1); }

/* ---------------------------------------------------------------- JNI: hints and interpretation */

FN(jint, getCallHintJNI)(ARGS, jint seat)
{
	int r = INVALID;
	LOCK;
	if (IN_AUCTION(&G)) r = hint = policy_call(&G);
	UNLOCK;
	return r;
}

FN(jboolean, stepBackFromHintJNI)(ARGS)
{
	LOCK; hint = -1; UNLOCK;
	return JNI_TRUE;
}

FN(jint, getPlayHintJNI)(ARGS, jint seat)
{
	int r = -1;
	LOCK;
	if (IN_PLAY(&G)) r = tag(policy_play(&G));
	UNLOCK;
	return r;
}

FN(jstring, getInterpretationJNI)(ARGS, jint p)
{
	char b[96];
	LOCK; describe(b, p); UNLOCK;
	return (*env)->NewStringUTF(env, b);
}

FN(jint, getInterpretationConventionJNI)(ARGS, jint p) { return 2759; }   /* it bids naturally: conventionnames[0] */

/* ---------------------------------------------------------------- JNI: claims and undo */

FN(jint, humanCanClaimJNI)(ARGS, jint seat)
{
	int r = -1;
	LOCK;
	if (IN_PLAY(&G) && seat >= 0 && seat < 4) { r = tricks_left_for(&G, side(seat)); claimseat = seat; }
	UNLOCK;
	return r;
}

FN(jboolean, humanClaimJNI)(ARGS)
{
	int ok = 0, n, sd;
	LOCK;
	if (IN_PLAY(&G) && claimseat >= 0) {
		sd = side(claimseat); n = tricks_left_for(&G, sd);
		end_by_claim(sd == 0 ? n : 13 - G.ntr - n);
		ok = 1;
	}
	claimseat = -1;
	UNLOCK;
	return ok;
}

/* 1 once per deal, when the (computer) side to play takes every trick left by the computer's play */
FN(jint, getWhoCanClaimRestOfTricksJNI)(ARGS)
{
	int r = 0;
	LOCK;
	if (canclaim && !G.replay && !offered && IN_PLAY(&G) && tricks_left_for(&G, side(G.toplay)) == 13 - G.ntr) {
		offered = 1; r = 1;
	}
	UNLOCK;
	return r;
}

FN(jboolean, compClaimJNI)(ARGS)
{
	int ok = 0;
	LOCK;
	if (IN_PLAY(&G)) { end_by_claim(side(G.toplay) == 0 ? 13 - G.ntr : 0); ok = 1; }
	UNLOCK;
	return ok;
}

/* pair `who` takes `n` of the tricks left, the other pair the rest */
FN(jboolean, processClaimJNI)(ARGS, jint who, jint n)
{
	int ok = 0;
	LOCK;
	if (IN_PLAY(&G) && (who == 0 || who == 1) && n >= 0 && n <= 13 - G.ntr) {
		end_by_claim(who == 0 ? n : 13 - G.ntr - n);
		ok = 1;
	}
	UNLOCK;
	return ok;
}

/* takes back the last call or card of the player acting for `seat` (-1: South) and all after it */
FN(jintArray, undoActionJNI)(ARGS, jint seat)
{
	int r[7] = {-1, -1, 0, 0, 0, 0, -1}, i, o, found = 0;
	LOCK;
	if (G.deal && !G.replay) {
		if (seat < 0 || seat > 3) seat = 2;
		o = owner(&G, seat);
		for (i = G.np - 1; i >= 0 && !found; i--)
			if (owner(&G, (G.leader[i / 4] + i % 4) % 4) == o) { G.np = i; found = 1; }
		for (i = G.nc - 1; i >= 0 && !found; i--)
			if ((G.dealer + i) % 4 == o) { G.nc = i; G.np = 0; found = 1; }
		if (found) {
			G.claimed = 0; claimseat = -1;
			unscore();
			derive(&G);
			hint = -1;
			if (!G.done_auction) { r[0] = G.nc; r[1] = 0; r[6] = G.caller; }
			else { r[1] = G.incur; r[2] = G.ntr; r[3] = G.won[0]; r[4] = G.won[1]; r[6] = G.toplay; }
		}
	}
	UNLOCK;
	return arr(env, r, 7);
}

/* ---------------------------------------------------------------- JNI: seat control */

FN(jboolean, setPermanentHumanPlayerJNI)(ARGS, jint seat, jboolean replay)
{
	if (seat < 0 || seat > 3) return JNI_FALSE;
	LOCK; human[seat] = 1; UNLOCK;
	return JNI_TRUE;
}

FN(jboolean, setPermanentComputerPlayerJNI)(ARGS, jint seat)
{
	if (seat < 0 || seat > 3) return JNI_FALSE;
	LOCK; human[seat] = 0; UNLOCK;
	return JNI_TRUE;
}

FN(jboolean, setPairComputerJNI)(ARGS, jint a, jint b)
{
	LOCK;
	if (a >= 0 && a < 4) human[a] = 0;
	if (b >= 0 && b < 4) human[b] = 0;
	UNLOCK;
	return JNI_TRUE;
}

/* ---------------------------------------------------------------- JNI: score, file, replay */

FN(jstring, getDuplicateScoreJNI)(ARGS)
{
	char b[1024];
	LOCK; dup_json(b, sizeof b); UNLOCK;
	return (*env)->NewStringUTF(env, b);
}

FN(jstring, getRubberScoreJNI)(ARGS)
{
	char b[4096];
	LOCK; rubber_json(b, sizeof b); UNLOCK;
	return (*env)->NewStringUTF(env, b);
}

FN(jboolean, resetScoreJNI)(ARGS)
{
	LOCK;
	if (method == 2) S.yt = S.bt = 0;
	else {
		int t1 = S.t1;
		memset(&S, 0, sizeof S);
		S.t1 = t1;
	}
	pre_valid = 0;
	UNLOCK;
	return JNI_TRUE;
}

#define MAGIC 0x45575331   /* "EWS1" */

FN(jboolean, saveScoreToFileJNI)(ARGS, jboolean dup, jstring path)
{
	const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	int hdr[2] = {MAGIC, dup ? 2 : 1}, ok = 0;
	FILE *f = p ? fopen(p, "wb") : NULL;
	if (f) {
		LOCK;
		ok = fwrite(hdr, sizeof hdr, 1, f) == 1 && fwrite(&S, sizeof S, 1, f) == 1;
		UNLOCK;
		ok = (fclose(f) == 0) && ok;
	}
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

FN(jboolean, loadScoreFromFileJNI)(ARGS, jboolean dup, jstring path)
{
	const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	int hdr[2], ok = 0;
	Sheet s;
	FILE *f = p ? fopen(p, "rb") : NULL;
	if (f) {
		ok = fread(hdr, sizeof hdr, 1, f) == 1 && hdr[0] == MAGIC && hdr[1] == (dup ? 2 : 1)
			&& fread(&s, sizeof s, 1, f) == 1;
		fclose(f);
	}
	if (ok) { LOCK; S = s; pre_valid = 0; UNLOCK; }
	if (p) (*env)->ReleaseStringUTFChars(env, path, p);
	return ok;
}

/* table 2 of a finished duplicate deal: same cards, all four seats played by the computer */
static int replay(void)
{
	int ok;
	LOCK;
	ok = method == 2 && G.deal && G.table == 1 && G.over && scored;
	if (ok) start_table(2);
	UNLOCK;
	return ok;
}

FN(jboolean, quickDuplicateReplayJNI)(ARGS, jint skill) { return replay(); }
FN(jboolean, normalDuplicateReplayJNI)(ARGS) { return replay(); }
