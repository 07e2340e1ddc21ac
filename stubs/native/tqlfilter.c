/*
 * Stand-in for the TQL pen's native dot filter "tqlfilter" (a vendor library that can't be had
 * here), loaded through JNA by app.hex.NativeFilter: a plain decoder of the pen's 10-byte dot
 * frames.
 *
 * configure(penMode, dedupe, sampleRate) keeps the settings; setDotListener(cb) keeps the
 * callback; filter(buf, len) reads buf as 10-byte frames:
 *   FE x1 60 ..  stroke origin: x = (b4 & 3f) << 8 | b5, y = b8 << 6 | b9 >> 2
 *   FE x2 ..     pen down: force = (b3 & 3) << 8 | b4, counter = b5, time = b6..b9 (LE seconds)
 *   FC .. 6x ..  a point at the origin +/- offsets (sign bits 04 of b2 and b4), fine parts,
 *                angle, force = (b7 & 3) << 8 | b8, counter = b9; force 0 lifts the pen
 * and reports each dot: actionCode 0 for the first dot after pen down, 1 while moving, 2 on lift.
 * With dedupe set, a dot at the same place and force as the one before is dropped.
 */
#include <stdlib.h>

typedef void (*dot_listener)(int sectionId, int ownerId, int bookId, int pageId, int posX, int fineX,
                             int posY, int fineY, int counter, int angle, int actionCode, float absX,
                             float absY, int force, int timestamp);

static dot_listener listener;
static int pen_mode, dedupe, sample_rate;
static int origin_x, origin_y, pen_down, started, timestamp;
static int last_x = -1, last_y = -1, last_force = -1;

void configure(int mode, int filter_dups, int rate) {
    pen_mode = mode;
    dedupe = filter_dups;
    sample_rate = rate;
}

void setDotListener(dot_listener cb) {
    listener = cb;
}

static void report(int x, int fx, int y, int fy, int counter, int angle, int action, int force) {
    if (dedupe && action == 1 && x == last_x && y == last_y && force == last_force) {
        return;
    }
    last_x = x;
    last_y = y;
    last_force = force;
    if (listener) {
        listener(0, 0, 0, 0, x, fx, y, fy, counter, angle, action, x + fx / 100.0f, y + fy / 100.0f, force, timestamp);
    }
}

static void frame(const unsigned char *b) {
    if (b[0] == 0xFE && (b[1] & 0x0F) == 1) {
        if ((b[2] & 0xF0) == 0x60) {
            origin_x = ((b[4] & 0x3F) << 8) | b[5];
            origin_y = (b[8] << 6) | (b[9] >> 2);
        }
    } else if (b[0] == 0xFE && (b[1] & 0x0F) == 2) {
        timestamp = b[6] | (b[7] << 8) | (b[8] << 16) | (b[9] << 24);
        pen_down = 1;
        started = 0;
        last_x = last_y = last_force = -1;
    } else if (b[0] == 0xFC && (b[2] & 0xF0) == 0x60 && pen_down) {
        int dx = ((b[2] & 3) << 6) | (b[3] >> 2);
        int dy = ((b[4] & 3) << 6) | (b[5] >> 2);
        int x = (b[2] & 4) ? origin_x + dx : origin_x - dx;
        int y = (b[4] & 4) ? origin_y + dy : origin_y - dy;
        int fx = (((b[3] & 3) << 5) | (b[4] >> 3)) * 100 / 128;
        int fy = (((b[5] & 3) << 5) | (b[6] >> 3)) * 100 / 128;
        int angle = ((b[6] & 7) << 6) | (b[7] >> 2);
        int force = ((b[7] & 3) << 8) | b[8];
        if (force == 0) {
            if (started) {
                report(x, fx, y, fy, b[9], angle, 2, 0);
            }
            pen_down = 0;
            started = 0;
        } else {
            report(x, fx, y, fy, b[9], angle, started ? 1 : 0, force);
            started = 1;
        }
    }
}

void filter(const unsigned char *buf, int len) {
    for (int i = 0; i + 10 <= len; i += 10) {
        frame(buf + i);
    }
}
