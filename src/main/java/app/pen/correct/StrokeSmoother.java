/*
 * Smooths a live stream of pen points one point at a time. addPoint keeps the current stroke in
 * pending. Once five points are buffered, each new point makes filterFive judge the newest five
 * and emit the middle one, either unchanged or moved. A pen-up hands the stroke to filterSmall
 * (five points or fewer) or filterLarge (more), which emit whatever is left, and pending is then
 * cleared. Every adjustment moves a point in place with snapBackward, projectForward or
 * projectBackward, or rewrites its page id or action. The decisions come from neighbour distances
 * and turning angles, so calls must arrive in stream order.
 */
package app.pen.correct;

import app.pen.model.PenPoint;
import app.pen.model.PenPoint.PenAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths pen strokes by moving outlier points, judged by the distances and
 * angles between neighbouring points.
 */
public class StrokeSmoother {
    /**
     * Holds every point of the current stroke; it is not trimmed while the stroke continues, and
     * the filters read only its last five entries. It is cleared when a pen-up ends the stroke or
     * a pen-down starts a new one.
     */
    private List<PenPoint> pending = new ArrayList();
    /**
     * The one list addPoint returns. It is cleared at the start of every call, so a caller that
     * keeps a returned list must copy it before calling addPoint again.
     */
    private List<PenPoint> output = new ArrayList();
    /**
     * Gap threshold in coordinate units, where one unit is one step of posX or posY. Many rules
     * use it doubled, which gives 8.
     */
    int minDistance = 4;
    /**
     * Read only in filterSmall's five-point case, where a middle angle above 140 degrees counts as
     * nearly straight.
     */
    int angleLimit = 140;
    /**
     * Always scaled before use: 0.2 × 0.5 = 0.1 and 0.5 × 0.5 = 0.25 are the minimum gaps some
     * rules require.
     */
    float tolerance = 0.5F;

    /**
     * Compares field by field, timestamp and action included, so addPoint drops only an exact
     * repeat of the last buffered point.
     */
    private boolean samePoint(PenPoint a, PenPoint b) {
        if (a.sectionId != b.sectionId) {
            return false;
        } else if (a.ownerId != b.ownerId) {
            return false;
        } else if (a.bookId != b.bookId) {
            return false;
        } else if (a.pageId != b.pageId) {
            return false;
        } else if (a.posX != b.posX) {
            return false;
        } else if (a.fineX != b.fineX) {
            return false;
        } else if (a.posY != b.posY) {
            return false;
        } else if (a.fineY != b.fineY) {
            return false;
        } else if (a.angle != b.angle) {
            return false;
        } else if (a.counter != b.counter) {
            return false;
        } else if (a.force != b.force) {
            return false;
        } else if (a.timestamp != b.timestamp) {
            return false;
        } else {
            return a.action == b.action;
        }
    }

    // Angle at b in degrees, from the law of cosines.
    private float angleAt(PenPoint a, PenPoint b, PenPoint c) {
        float x1 = (float)a.posX;
        float x2 = (float)b.posX;
        float x3 = (float)c.posX;
        // Side lengths of the triangle: line1 and line3 meet at b, and line2 is the side opposite
        // b.
        float line1 = this.distance(a, b);
        float line2 = this.distance(a, c);
        float line3 = this.distance(b, c);
        // Cosine of the angle at b is (ab² + bc² − ac²) / (2·ab·bc). For a=(0,0), b=(1,0),
        // c=(1,1): (1 + 1 − 2) / 2 = 0, giving 90. For c=(2,0): (1 + 1 − 4) / 2 = −1, giving 180,
        // a straight line; values near 0 mean the path doubles back. If a or c coincides with b
        // the result is NaN, and every < or > test on NaN is false, so such a triple meets no
        // angle rule.
        float angleRad = (float)Math.acos((double)((line1 * line1 + line3 * line3 - line2 * line2) / (line1 * 2.0F * line3)));
        // Uses 3.1415 rather than Math.PI, so degrees come out slightly high: a right angle reads
        // about 90.003 and a straight line about 180.005.
        return angleRad * 180.0F / 3.1415F;
    }

    // X coordinate where line a1-a2 crosses line b1-b2.
    private float intersectionX(PenPoint a1, PenPoint a2, PenPoint b1, PenPoint b2) {
        // Each coordinate joins the integer position with a fraction in 1/128 steps; posX 10 with
        // fineX 64 gives 10.5.
        float x1 = (float)a1.posX + (float)a1.fineX / 128.0F;
        float y1 = (float)a1.posY + (float)a1.fineY / 128.0F;
        float x2 = (float)a2.posX + (float)a2.fineX / 128.0F;
        float y2 = (float)a2.posY + (float)a2.fineY / 128.0F;
        float x3 = (float)b1.posX + (float)b1.fineX / 128.0F;
        float y3 = (float)b1.posY + (float)b1.fineY / 128.0F;
        float x4 = (float)b2.posX + (float)b2.fineX / 128.0F;
        float y4 = (float)b2.posY + (float)b2.fineY / 128.0F;
        float dxA = x2 - x1;
        float dxB = x3 - x4;
        float dyB = y3 - y4;
        float dyA = y2 - y1;
        // Solves the two line equations for x. For the line y=x through (0,0),(1,1) and the line
        // y=1−x through (0,1),(1,0), the numerator is −1 and the denominator −2, giving 0.5.
        // Parallel lines make the denominator 0, giving an infinite or NaN result.
        float px = (dxA * dxB * (y3 - y1) - x3 * dxA * dyB + x1 * dyA * dxB) / (dyA * dxB - dxA * dyB);
        return px;
    }

    // Y coordinate where line a1-a2 crosses line b1-b2.
    private float intersectionY(PenPoint a1, PenPoint a2, PenPoint b1, PenPoint b2) {
        float x1 = (float)a1.posX + (float)a1.fineX / 128.0F;
        float y1 = (float)a1.posY + (float)a1.fineY / 128.0F;
        float x2 = (float)a2.posX + (float)a2.fineX / 128.0F;
        float y2 = (float)a2.posY + (float)a2.fineY / 128.0F;
        float x3 = (float)b1.posX + (float)b1.fineX / 128.0F;
        float y3 = (float)b1.posY + (float)b1.fineY / 128.0F;
        float x4 = (float)b2.posX + (float)b2.fineX / 128.0F;
        float y4 = (float)b2.posY + (float)b2.fineY / 128.0F;
        float dyA = y2 - y1;
        float dyB = y3 - y4;
        float dyProduct = dyA * dyB;
        float dxB = x3 - x4;
        // Same crossing solved for y; its denominator is the negative of intersectionX's, so both
        // are zero for the same parallel pairs. The example above gives 1 / 2 = 0.5.
        float py = ((x3 - x1) * dyProduct - y3 * dyA * dxB + y1 * (x2 - x1) * dyB) / ((x2 - x1) * dyB - dyA * dxB);
        return py;
    }

    /**
     * Euclidean distance on the combined coordinates, in the same units as minDistance.
     */
    private float distance(PenPoint a, PenPoint b) {
        float x1 = (float)a.posX + (float)a.fineX / 128.0F;
        float y1 = (float)a.posY + (float)a.fineY / 128.0F;
        float x2 = (float)b.posX + (float)b.fineX / 128.0F;
        float y2 = (float)b.posY + (float)b.fineY / 128.0F;
        // For a=(10.5, 2) and b=(13.5, 6) the result is sqrt(9 + 16) = 5.
        return (float)Math.sqrt(Math.pow((double)(x1 - x2), (double)2.0F) + Math.pow((double)(y1 - y2), (double)2.0F));
    }

    // Moves a to just before b.
    private PenPoint snapBackward(PenPoint a, PenPoint b, PenPoint c) {
        float bx = (float)b.posX + (float)b.fineX / 128.0F;
        float by = (float)b.posY + (float)b.fineY / 128.0F;
        // The target sits 0.01 below b on both axes. The moved object is returned, so a caller's
        // reassignment still refers to the entry held in pending.
        float nx = bx - 0.01F;
        float ny = by - 0.01F;
        // Splits the value back into integer and 1/128 parts. With b at 10.5, a becomes 10.49,
        // giving posX 10 and fineX 62. With b at 10.0, a becomes 9.99, giving posX 9 and fineX
        // 126. The casts truncate toward zero, so a negative coordinate gets a negative fine part.
        a.posX = (int)nx;
        a.fineX = (int)((nx - (float)a.posX) * 128.0F);
        a.posY = (int)ny;
        a.fineY = (int)((ny - (float)a.posY) * 128.0F);
        return a;
    }

    /**
     * Runs whenever a non-pen-up point brings pending to five or more. It names the newest five
     * a..e, with c three back from the end as the point to emit, and d and e giving look-ahead. It
     * returns the same output list it was given, with one point added (three on the first call).
     */
    private List<PenPoint> filterFive(List<PenPoint> output, List<PenPoint> pending) {
        int size = pending.size();
        // Example: with seven buffered points c is index 4, a index 2 and e index 6.
        int idxC = size - 3;
        PenPoint c = pending.get(idxC);
        PenPoint b = pending.get(size - 4);
        PenPoint a = pending.get(size - 5);
        PenPoint d = pending.get(size - 2);
        PenPoint e = pending.get(size - 1);
        // Gaps between neighbours; the three angles below measure the turn at b, c and d.
        float ab = this.distance(a, b);
        float bc = this.distance(b, c);
        float cd = this.distance(c, d);
        float de = this.distance(d, e);
        float abc = this.angleAt(a, b, c);
        float bcd = this.angleAt(b, c, d);
        float cde = this.angleAt(c, d, e);
        this.slope(a, b);
        this.slope(b, c);
        this.slope(c, d);
        this.slope(d, e);
        // True only on the first call of a stroke, because every later call sees a longer pending.
        // Only this call settles and emits a and b.
        if (size == 5) {
            // A single disagreeing page id is outvoted by its neighbours: a takes c's page when b
            // and c agree, and b takes a's page when a and c agree.
            if (a.pageId != b.pageId && b.pageId == c.pageId) {
                a.pageId = c.pageId;
            }

            if (a.pageId != b.pageId && a.pageId == c.pageId) {
                b.pageId = a.pageId;
            }

            // Both gaps around b exceed 8 (2 × minDistance), for example ab = 10 and bc = 9, so b
            // is treated as a far outlier and placed just before c.
            if (ab > (float)this.minDistance * 2.0F && bc > (float)this.minDistance * 2.0F) {
                b = this.snapBackward(b, c, d);
            }

            // a is more than 8 from b while b is close to c, and either b turns sharply or ab is
            // over ten times bc; a is pulled to just before b.
            if (ab > (float)this.minDistance * 2.0F && bc < (float)this.minDistance * 2.0F && (abc < 120.0F || ab > bc * 10.0F)) {
                a = this.snapBackward(a, b, c);
            }

            // With ab above 4, a sharp turn at b (under 60) and a long bc move b onto c.
            // Otherwise, when a–b–d or a–c–d closes under 60, c and then b are both placed just
            // before d.
            if (ab > (float)this.minDistance) {
                if (bc > (float)this.minDistance * 2.0F && abc < 60.0F) {
                    b = this.snapBackward(b, c, d);
                } else if (cd > (float)this.minDistance && (this.angleAt(a, b, d) < 60.0F || this.angleAt(a, c, d) < 60.0F)) {
                    c = this.snapBackward(c, d, e);
                    b = this.snapBackward(b, d, e);
                }
            } else if (bc > (float)this.minDistance * 2.0F && cd < (float)this.minDistance * 2.0F && (abc < 120.0F || bc > ab * 5.0F && bc > cd * 5.0F)) {
                b = this.snapBackward(b, c, d);
                a = this.snapBackward(a, b, c);
            }

            // b bends under 120 while a, c and d lie nearly on one line (over 150), so b is a bump
            // and moves onto c.
            if (ab > (float)this.minDistance && bc > (float)this.minDistance && abc < 120.0F && this.angleAt(a, c, d) > 150.0F) {
                b = this.snapBackward(b, c, d);
            }

            // a and c lie within 0.1 of each other while b is more than 2 from both and the angle
            // at b is under 30: b is a spike out and back, and it moves onto c.
            if (ab > 2.0F && bc > 2.0F && this.distance(a, c) < 0.1 && abc < 30.0F) {
                b = this.snapBackward(b, c, d);
            }

            // All four wide angles from a to d and to e are under 60 with three gaps above 0.5; c
            // goes just before d, then b just before the new c.
            if (ab > this.tolerance && bc > this.tolerance && cd > this.tolerance && cde < 150.0F && this.angleAt(a, b, d) < 60.0F && this.angleAt(a, c, d) < 60.0F && this.angleAt(a, b, e) < 60.0F && this.angleAt(a, c, e) < 60.0F) {
                c = this.snapBackward(c, d, e);
                b = this.snapBackward(b, c, d);
            }

            // Both first gaps are short (0.4 to 4 and 0.2 to 4). Each of the four jitter checks
            // inside can move b onto c.
            if ((double)ab > 0.4 && ab < (float)this.minDistance && (double)bc > 0.2 && bc < (float)this.minDistance) {
                if (abc < 135.0F && abc > 90.0F && bcd < 150.0F && cde < 150.0F && this.angleAt(a, c, d) > 150.0F) {
                    b = this.snapBackward(b, c, d);
                }

                if (abc > 30.0F && abc < 90.0F && this.angleAt(a, c, d) > 150.0F && bcd < 120.0F) {
                    b = this.snapBackward(b, c, d);
                }

                if (ab < 1.0F && bc < 1.0F && abc > 30.0F && abc < 60.0F) {
                    b = this.snapBackward(b, c, d);
                }

                if (abc < 30.0F && this.distance(a, c) < 1.0F && this.angleAt(a, c, d) < 120.0F && bcd < 150.0F) {
                    b = this.snapBackward(b, c, d);
                }
            }

            // Either ab is over ten times bc (with bc above 0.015), or b turns under 120 with ab
            // over four times bc or a straight run at c. Both gaps must exceed 0.05; a then moves
            // just before b.
            if ((ab > bc * 10.0F && (double)bc > 0.015 || abc < 120.0F && (ab > bc * 4.0F || bcd > 150.0F)) && (double)ab > 0.05 && (double)bc > 0.05) {
                a = this.snapBackward(a, b, c);
            }

            // Very short gaps (under 1) with a sharp angle at b but a straight run at c: a moves
            // just before b.
            if ((double)ab > (double)this.tolerance * 0.2 && (double)bc > (double)this.tolerance * 0.5 && ab < 1.0F && bc < 1.0F && cd < 1.0F && abc < 90.0F && bcd > 150.0F && this.angleAt(a, c, d) < 120.0F) {
                a = this.snapBackward(a, b, c);
            }

            // Writes a back at index 0 and b at index 1. Each add shifts the old entry one place
            // right and the following remove drops it, so the size is unchanged. For size 5:
            // add(0, a), remove(1), add(1, b), remove(2).
            pending.add(idxC - 2, a);
            pending.remove(size + 1 - 5);
            pending.add(idxC - 1, b);
            pending.remove(size + 1 - 4);
            // From here on, each call emits only c.
            output.add(a);
            output.add(b);
        }

        // c's page differs from both b and d while those two agree, so c takes a's page.
        if (b.pageId == d.pageId && c.pageId != b.pageId && c.pageId != d.pageId) {
            c.pageId = a.pageId;
        }

        // b, c and d agree, so a and e are forced onto their page. On later calls a is a point
        // already emitted, and the change is made to that same object.
        if (b.pageId == c.pageId && c.pageId == d.pageId && (a.pageId != c.pageId || e.pageId != c.pageId)) {
            a.pageId = c.pageId;
            e.pageId = c.pageId;
        }

        // a, b and c agree, so d and e are forced onto their page.
        if (b.pageId == c.pageId && c.pageId == a.pageId && (e.pageId != c.pageId || d.pageId != c.pageId)) {
            d.pageId = c.pageId;
            e.pageId = c.pageId;
        }

        if (a.pageId == c.pageId && c.pageId == b.pageId && b.pageId == c.pageId && (b.pageId != c.pageId || a.pageId != c.pageId)) {
            b.pageId = c.pageId;
            a.pageId = c.pageId;
        }

        // Each add(idxC, x) followed by remove(idxC + 1) overwrites c's slot. Here bc and cd both
        // exceed 2 but b and d are within 0.5, for example bc = 3, cd = 3 and bd = 0.2, so c is a
        // spike and moves just after b.
        if (bc > 2.0F && cd > 2.0F && (double)this.distance(b, d) < 0.5) {
            PenPoint c2 = this.projectForward(a, b, c);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            output.add(c2);
            return output;
        } else if (bc > (float)this.minDistance * 2.0F && cd < 1.0F && de > (float)this.minDistance * 2.0F) {
            PenPoint c2 = this.projectForward(a, b, c);
            PenPoint d2 = this.projectForward(b, c2, d);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            pending.add(idxC + 1, d2);
            pending.remove(size + 1 - 2);
            output.add(c2);
            return output;
        } else if (bc > (float)this.minDistance && cd > (float)this.minDistance && bcd < 30.0F) {
            PenPoint c2 = this.projectForward(a, b, c);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            output.add(c2);
            return output;
        } else if (abc > 160.0F && bcd > 160.0F && cde > 160.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if ((double)ab < 0.016 && bcd > 120.0F && cd < (float)this.minDistance * 2.0F && cd < de * 10.0F && bc < (float)this.minDistance * 2.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (this.angleAt(a, c, e) < 90.0F && bcd > 120.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (this.angleAt(a, c, e) < 60.0F && bcd > 90.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (this.angleAt(a, c, e) < 60.0F && abc > 150.0F && cde > 150.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (bcd > this.angleAt(a, c, d) && bcd > this.angleAt(b, c, e) && this.angleAt(a, c, e) < 90.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (abc > 150.0F & this.angleAt(a, c, e) > 150.0F && cde < 90.0F) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        } else if (bcd > 160.0F && (abc > 150.0F || cde > 150.0F)) {
            pending.add(idxC, c);
            pending.remove(size + 1 - 3);
            output.add(c);
            return output;
        }

        // Mid-range case: ab is above 0.016, bc and cd are both under 4 and not both negligible.
        // That means each is above 0.1, or one is above 1 with the other above 0.02; bc = 0.3 and
        // cd = 0.2 qualifies. If no inner rule matches, control falls through to the rules after
        // this block.
        if ((double)ab > 0.016 && bc < (float)this.minDistance && cd < (float)this.minDistance && ((double)bc > (double)this.tolerance * 0.2 && (double)cd > (double)this.tolerance * 0.2 || bc > 1.0F && (double)cd > 0.02 || cd > 1.0F && (double)bc > 0.02)) {
            // Sharp reversal at c with one straight neighbour and a small wider angle: c is kept.
            if (bcd < 30.0F && (abc > 150.0F || cde > 150.0F) && (this.angleAt(a, b, e) < 60.0F || this.angleAt(a, d, e) < 60.0F)) {
                pending.add(idxC, c);
                pending.remove(size + 1 - 3);
                output.add(c);
                return output;
            } else if (bcd < 30.0F && (abc < 120.0F || cde < 120.0F)) {
                PenPoint c2 = this.projectForward(a, b, c);
                pending.add(idxC, c2);
                pending.remove(size + 1 - 3);
                output.add(c2);
                return output;
            } else if (cde > bcd && bcd > 30.0F && bcd < 60.0F && (abc < 120.0F || cde < 120.0F || abc < 150.0F && cde < 150.0F && (this.angleAt(a, b, d) > 135.0F || this.angleAt(a, b, e) > 135.0F || this.angleAt(a, d, e) > 135.0F || this.angleAt(b, d, e) > 135.0F))) {
                PenPoint c2 = this.projectForward(a, b, c);
                pending.add(idxC, c2);
                pending.remove(size + 1 - 3);
                output.add(c2);
                return output;
            } else if (cde > 75.0F && (bcd < cde || bcd < abc)) {
                // The one rule here that keeps c: c is moderately bent (90 to 120), one neighbour
                // is straight, and a spanning angle is under 90.
                if (bcd > 90.0F && bcd < 120.0F && (abc > 150.0F || cde > 150.0F) && (this.angleAt(a, b, e) < 90.0F || this.angleAt(b, d, e) < 90.0F)) {
                    pending.add(idxC, c);
                    pending.remove(size + 1 - 3);
                    output.add(c);
                    return output;
                } else if (bcd > 90.0F && bcd < 120.0F && (abc < 150.0F || cde < 150.0F) && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F || this.angleAt(b, d, e) > 150.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd > 120.0F && bcd < 150.0F && abc < 150.0F && cde < 150.0F && this.angleAt(a, b, d) > 150.0F && this.angleAt(b, d, e) > 150.0F && this.angleAt(a, b, e) > 150.0F && this.angleAt(a, d, e) > 150.0F) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd > 60.0F && bcd < 120.0F && cde > 90.0F && (abc < 150.0F || cde < 150.0F) && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F || this.angleAt(b, d, e) > 150.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd < 120.0F && bcd > 60.0F && abc > 150.0F && cde > 150.0F && (this.angleAt(a, b, d) > 160.0F || this.angleAt(b, d, e) > 160.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd < 90.0F && (abc > 150.0F || cde > 150.0F) && (this.angleAt(a, b, d) > 120.0F || this.angleAt(b, d, e) > 120.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd < 150.0F && abc > 150.0F && cde > 150.0F && this.angleAt(a, b, d) > 160.0F && this.angleAt(a, b, e) > 160.0F && this.angleAt(a, d, e) > 160.0F && this.angleAt(b, d, e) > 160.0F) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd < 150.0F && (abc > 150.0F || cde > 150.0F) && this.angleAt(a, b, d) > 150.0F && this.angleAt(a, b, e) > 150.0F && this.angleAt(a, d, e) > 150.0F && this.angleAt(b, d, e) > 150.0F) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd > 150.0F && bcd < 160.0F && abc > 160.0F && cde > 150.0F && (this.angleAt(a, b, d) > 160.0F && this.angleAt(a, b, e) > 160.0F || this.angleAt(a, d, e) > 160.0F && this.angleAt(b, d, e) > 160.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if (bcd < 150.0F && this.angleAt(a, b, d) > 170.0F || this.angleAt(b, d, e) > 170.0F) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                } else if ((double)bc > 0.5 && (double)cd > 0.5 && bcd > 120.0F && bcd < 160.0F && (abc < 150.0F || cde < 150.0F) && (this.angleAt(a, b, d) > 160.0F && this.angleAt(a, b, e) > 160.0F || this.angleAt(a, d, e) > 160.0F && this.angleAt(b, d, e) > 160.0F)) {
                    PenPoint c2 = this.projectForward(a, b, c);
                    pending.add(idxC, c2);
                    pending.remove(size + 1 - 3);
                    output.add(c2);
                    return output;
                }
            }
        }

        // From here on the gaps no longer need to be short. Here both gaps exceed 4 and c bends
        // between 60 and 120, so c moves just after b.
        if (bc > (float)this.minDistance && cd > (float)this.minDistance && bcd > 60.0F && bcd < 120.0F && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, b, e) < 150.0F || this.angleAt(a, d, e) > 150.0F || this.angleAt(b, d, e) > 150.0F)) {
            PenPoint c2 = this.projectForward(a, b, c);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            output.add(c2);
            return output;
        } else if (bc > (float)this.minDistance && cd > (float)this.minDistance && bcd < 60.0F && ab < 1.0F && bc < 1.0F) {
            PenPoint c2 = this.projectForward(a, b, c);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            output.add(c2);
            return output;
        } else if (bc > (float)this.minDistance && bc < 1.0F && cd > (float)this.minDistance && this.angleAt(a, b, e) > 120.0F) {
            PenPoint c2 = this.projectForward(a, b, c);
            PenPoint d2 = this.projectForward(b, c2, d);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            pending.add(idxC + 1, d2);
            pending.remove(size + 1 - 2);
            output.add(c2);
            return output;
        } else if ((bc > (float)this.minDistance || cd > (float)this.minDistance) && bcd < 90.0F && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, b, e) < 150.0F || this.angleAt(a, d, e) > 150.0F || this.angleAt(b, d, e) > 150.0F)) {
            PenPoint c2 = this.projectForward(a, b, c);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            output.add(c2);
            return output;
        } else if (this.angleAt(b, c, e) < 30.0F && this.angleAt(b, d, e) < 30.0F) {
            PenPoint c2 = this.projectForward(a, b, c);
            PenPoint d2 = this.projectForward(b, c2, d);
            pending.add(idxC, c2);
            pending.remove(size + 1 - 3);
            pending.add(idxC + 1, d2);
            pending.remove(size + 1 - 2);
            output.add(c2);
            return output;
        } else {
            // Default: c is emitted unchanged, and its slot in pending already holds it.
            output.add(c);
            return output;
        }
    }

    /**
     * Finishes a stroke of more than five points once the pen-up has been added. a and b were
     * emitted by earlier calls; c, d and e, the last being the pen-up, are the three not yet
     * emitted. After page fixes and adjustments, all three are emitted. addPoint clears pending
     * right after, so the changes reach the caller only through the emitted objects.
     */
    private List<PenPoint> filterLarge(List<PenPoint> output, List<PenPoint> pending) {
        int size = pending.size();
        int idxC = size - 3;
        PenPoint c = pending.get(idxC);
        PenPoint b = pending.get(size - 4);
        PenPoint a = pending.get(size - 5);
        PenPoint d = pending.get(size - 2);
        PenPoint e = pending.get(size - 1);
        float ab = this.distance(a, b);
        float bc = this.distance(b, c);
        float cd = this.distance(c, d);
        float de = this.distance(d, e);
        float abc = this.angleAt(a, b, c);
        float bcd = this.angleAt(b, c, d);
        float cde = this.angleAt(c, d, e);
        this.slope(a, b);
        this.slope(b, c);
        this.slope(c, d);
        this.slope(d, e);
        // If b and d disagree, or c agrees with neither, c takes a's page; when b and d disagree,
        // d and then e also take b's page.
        if (b.pageId != d.pageId || c.pageId != b.pageId && c.pageId != d.pageId) {
            c.pageId = a.pageId;
            if (b.pageId != d.pageId) {
                d.pageId = b.pageId;
                if (b.pageId != e.pageId) {
                    e.pageId = b.pageId;
                }
            }
        }

        // The ending is straight at b and c, and straight at d or with a near-zero cd (0.001 to
        // 0.1), so c, d and e are emitted unchanged.
        if (abc > 160.0F && bcd > 160.0F && (cde > 160.0F || (double)cd < 0.1 && (double)cd > 0.001)) {
            List<PenPoint> deletes = new ArrayList();

            // Removes the last three entries from pending and appends c, d and e in order.
            for(int i = 0; i < 3; ++i) {
                deletes.add(pending.get(idxC + i));
            }

            pending.removeAll(deletes);
            pending.add(c);
            pending.add(d);
            pending.add(e);
            output.add(c);
            output.add(d);
            output.add(e);
            return output;
        } else {
            // A long jump c→d (over 2, and over ten times both bc and de) with a tiny de and a
            // bend at c splits the stroke: c becomes a pen-up and d a pen-down. Example: bc = 0.2,
            // cd = 3, de = 0.05.
            if (cd > 2.0F && (double)de < 0.1 && cd > bc * 10.0F && cd > de * 10.0F && bcd < 150.0F) {
                c.action = PenAction.PEN_UP;
                d.action = PenAction.PEN_DOWN;
            }

            // Classifies c's angle as below, exactly at, or above 90 degrees as −1, 0 or 1.
            int camp;
            if (bcd < 90.0F) {
                camp = -1;
            } else if (bcd == 90.0F) {
                camp = 0;
            } else {
                camp = 1;
            }

            // Same split when c or b is sharp (under 90), cd exceeds ten times bc and de is under
            // 0.01.
            if ((camp < 0 || abc < 90.0F) && cd > bc * 10.0F && (double)de < 0.01) {
                c.action = PenAction.PEN_UP;
                d.action = PenAction.PEN_DOWN;
            }

            // The cases below branch on which of bc, cd and de are shorter than minDistance.
            if (bc < (float)this.minDistance) {
                if (cd < (float)this.minDistance) {
                    // bc and cd are both short but above 0.1 and c bends under 150 with a straight
                    // spanning angle, so c moves just after b.
                    if ((double)bc > (double)this.tolerance * 0.2 && (double)cd > (double)this.tolerance * 0.2 && (double)cd > (double)this.tolerance * 0.2 && bcd < 150.0F && (this.angleAt(a, b, d) > 120.0F || this.angleAt(b, d, e) > 120.0F) && (abc < 150.0F || cde < 150.0F) && cde > 90.0F) {
                        c = this.projectForward(a, b, c);
                    }

                    // de is short too; the rules inside move c after b, d after c, or e after d,
                    // depending on which angle is bent and which spanning angles are straight.
                    if (de < (float)this.minDistance && (double)bc > (double)this.tolerance * 0.2 && (double)cd > (double)this.tolerance * 0.2 && (double)cd > (double)this.tolerance * 0.2) {
                        if (cde > 90.0F) {
                            if (bcd > 120.0F && bcd < 135.0F && this.angleAt(a, b, d) > 150.0F && this.angleAt(a, b, e) > 150.0F && this.angleAt(a, d, e) > 150.0F && this.angleAt(b, d, e) > 150.0F) {
                                c = this.projectForward(a, b, c);
                            }

                            if (bcd > 90.0F && bcd < 120.0F && (this.angleAt(a, b, d) > 150.0F && this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F && this.angleAt(b, d, e) > 150.0F)) {
                                c = this.projectForward(a, b, c);
                            }

                            if (bcd > 30.0F && camp < 0 && (this.angleAt(a, b, d) > 150.0F && this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F && this.angleAt(b, d, e) > 150.0F)) {
                                c = this.projectForward(a, b, c);
                            }

                            if (bcd < 30.0F && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F || this.angleAt(b, d, e) > 150.0F)) {
                                c = this.projectForward(a, b, c);
                            }
                        }

                        if (cde > 120.0F && cde < 135.0F && bcd < 150.0F && abc > 150.0F && this.angleAt(a, b, e) > 150.0F && this.angleAt(b, c, e) > 150.0F && this.angleAt(a, c, e) > 150.0F) {
                            d = this.projectForward(b, c, d);
                        }

                        if (cde > 90.0F && cde < 120.0F && bcd < 150.0F && (this.angleAt(b, c, e) > 150.0F || this.angleAt(a, c, e) > 150.0F || this.angleAt(b, e, c) > 150.0F || this.angleAt(e, b, c) > 150.0F || this.angleAt(c, b, e) > 150.0F || this.angleAt(c, e, b) > 150.0F)) {
                            d = this.projectForward(b, c, d);
                        }

                        if (cde > 30.0F && cde < 90.0F && bcd < 150.0F && (this.angleAt(a, b, c) > 120.0F || this.angleAt(a, c, e) > 150.0F || this.angleAt(b, e, c) > 150.0F || this.angleAt(e, b, c) > 150.0F || this.angleAt(c, b, e) > 150.0F || this.angleAt(c, e, b) > 150.0F)) {
                            d = this.projectForward(b, c, d);
                        }

                        if (cde < 30.0F && this.distance(c, e) < 1.0F && bcd < 150.0F) {
                            d = this.projectForward(b, c, d);
                        }

                        // de is over ten times cd and d bends between 120 and 150, so e moves just
                        // after d.
                        if (de > cd * 10.0F && cde < 150.0F && cde > 120.0F) {
                            e = this.projectForward(c, d, e);
                        }

                        if (cd > bc * 3.0F && this.angleAt(c, d, e) < 120.0F && this.angleAt(b, c, d) > 150.0F && (this.angleAt(a, b, d) > 150.0F || this.angleAt(a, c, d) > 150.0F)) {
                            e = this.projectForward(c, d, e);
                        }
                    }

                    // The final gap is long and out of proportion, so e is pulled to just after d.
                    // Example: cd = 0.2 and de = 7, which is 35 times cd, above the 30× limit.
                    if (de > (float)this.minDistance && ((de > cd * 20.0F || cde < 150.0F && de > cd * 5.0F) && bcd > 120.0F || de > cd * 30.0F || ab < 1.0F && bc < 1.0F && cd < 1.0F && de > 8.0F && cde < 140.0F || de > 20.0F && cd < 2.0F && cde < 120.0F)) {
                        e = this.projectForward(c, d, e);
                    }
                } else if (de < (float)this.minDistance) {
                    if (abc < 150.0F) {
                        b.force = 0;
                        b.action = PenAction.PEN_UP;
                    }
                } else {
                    if (cde < 120.0F && (this.angleAt(b, c, e) > 120.0F || this.angleAt(e, b, c) > 120.0F || this.angleAt(b, e, c) > 120.0F)) {
                        d = this.projectBackward(c, d, e);
                    }

                    if (cde < 150.0F && cde > 80.0F) {
                        e = this.projectForward(c, d, e);
                    }

                    if (cde < 30.0F) {
                        d = this.projectForward(b, c, d);
                    }
                }
            } else if (cd < (float)this.minDistance) {
                if (abc < 150.0F) {
                    b.force = 0;
                    b.action = PenAction.PEN_UP;
                    c.action = PenAction.PEN_DOWN;
                }

                if (de < (float)this.minDistance) {
                    if (cde < 120.0F) {
                        d = this.projectForward(b, c, d);
                    }
                } else {
                    e = this.projectForward(c, d, e);
                }
            } else if (de < (float)this.minDistance) {
                if (bcd < 80.0F) {
                    c = this.projectBackward(b, c, e);
                }
            } else {
                if (bcd < 80.0F) {
                    c = this.projectBackward(b, c, e);
                }

                // All gaps long: besides the same c rule, e moves just after d when b–d–e bends
                // under 150.
                if (this.angleAt(b, d, e) < 150.0F) {
                    e = this.projectForward(c, d, e);
                }
            }

            // Same write-back of the last three entries as in the straight case above.
            List<PenPoint> deletes = new ArrayList();

            for(int i = 0; i < 3; ++i) {
                deletes.add(pending.get(idxC + i));
            }

            pending.removeAll(deletes);
            pending.add(c);
            pending.add(d);
            pending.add(e);
            output.add(c);
            output.add(d);
            output.add(e);
            return output;
        }
    }

    /**
     * Finishes a stroke of one to five points, pen-up included. For each size it adjusts points in
     * place, rewrites pending in order and emits every point. addPoint only calls it with one to
     * five points.
     */
    private List<PenPoint> filterSmall(List<PenPoint> output, List<PenPoint> pending) {
        if (pending.size() == 1) {
            output.add(pending.get(0));
            return output;
        } else if (pending.size() == 2) {
            PenPoint a = pending.get(0);
            PenPoint b = pending.get(1);
            if (this.distance(a, b) > 4.0F) {
                b.posX = a.posX;
                b.fineX = a.fineX + 1;
                b.posY = a.posY;
                b.fineY = a.fineY + 1;
            }

            pending.clear();
            pending.add(a);
            pending.add(b);
            output.add(a);
            output.add(b);
            return output;
        } else if (pending.size() == 3) {
            PenPoint a = pending.get(0);
            PenPoint b = pending.get(1);
            PenPoint c = pending.get(2);
            float ab = this.distance(a, b);
            float bc = this.distance(b, c);
            this.slope(a, b);
            this.slope(b, c);
            float abc = this.angleAt(a, b, c);
            // ab long: if bc is short, a sharp b and ab over five times bc move a just before b.
            // If both are long, a sharp b with gaps within 1 of each other, or a reversal under
            // 30, moves b to the midpoint of a and c.
            if (ab > (float)this.minDistance) {
                if (bc < (float)this.minDistance) {
                    if (abc < 120.0F && ab > bc * 5.0F) {
                        a = this.snapBackward(a, b, c);
                    }
                } else if (abc < 120.0F && Math.abs(ab - bc) < 1.0F || abc < 30.0F) {
                    b = this.projectBackward(a, b, c);
                }
            } else if (bc > (float)this.minDistance) {
                if (abc < 150.0F && bc > ab * 5.0F || ab < 1.0F && bc > ab * 10.0F) {
                    c = this.projectForward(a, b, c);
                }
            } else {
                // Both short: whichever end gap is over ten times the other marks that end point
                // as stray, and it is pulled onto b.
                if (abc < 120.0F && ab > bc * 10.0F) {
                    a = this.snapBackward(a, b, c);
                }

                if (abc < 120.0F && bc > ab * 10.0F) {
                    c = this.projectForward(a, b, c);
                }
            }

            // Regardless of the branch above, a sharp angle (under 90) with one gap under 1 and
            // the other over five times it pulls the far end point in.
            if (ab > bc * 5.0F && abc < 90.0F && bc < 1.0F) {
                c = this.projectForward(a, b, c);
            }

            if (bc > ab * 5.0F && abc < 90.0F && ab < 1.0F) {
                a = this.snapBackward(a, b, c);
            }

            pending.clear();
            pending.add(a);
            pending.add(b);
            pending.add(c);
            output.add(a);
            output.add(b);
            output.add(c);
            return output;
        } else if (pending.size() == 4) {
            PenPoint a = pending.get(0);
            PenPoint b = pending.get(1);
            PenPoint c = pending.get(2);
            PenPoint d = pending.get(3);
            float ab = this.distance(a, b);
            float bc = this.distance(b, c);
            float cd = this.distance(c, d);
            float abc = this.angleAt(a, b, c);
            float bcd = this.angleAt(b, c, d);
            // Four points: the branches follow which of ab, bc and cd are short.
            if (ab < (float)this.minDistance) {
                if (bc > (float)this.minDistance) {
                    if (cd < (float)this.minDistance) {
                        // A long middle gap between two short ones ends the stroke at b (pen-up,
                        // force 0) when b bends or bc is ten times both neighbours.
                        if (abc < 150.0F || bc > ab * 10.0F && bc > cd * 10.0F) {
                            b.action = PenAction.PEN_UP;
                            b.force = 0;
                        }
                    } else if (bcd < 80.0F) {
                        // c moves to the midpoint of b and d.
                        c = this.projectBackward(b, c, d);
                    }
                } else if (cd > (float)this.minDistance && bcd < 150.0F) {
                    d = this.projectForward(b, c, d);
                }
            } else if (bc < (float)this.minDistance) {
                if (cd < (float)this.minDistance && abc < 150.0F) {
                    a = this.snapBackward(a, b, c);
                }
            } else if (cd < (float)this.minDistance) {
                if (abc < 120.0F) {
                    b = this.projectBackward(a, b, c);
                }
            } else {
                if (abc < 120.0F) {
                    b = this.projectBackward(a, b, c);
                }

                if (bcd < 120.0F) {
                    c = this.projectBackward(b, c, d);
                }
            }

            // Sharp b, straight c and either a sharp a–c–d or a short ab: a moves just before b.
            if (abc < 120.0F && (this.angleAt(a, c, d) < 120.0F || ab < 1.0F) && bcd > 150.0F) {
                a = this.snapBackward(a, b, c);
            }

            if (ab < 1.0F && bc < 1.0F && cd < 1.0F && abc > 150.0F && bcd < 90.0F) {
                d = this.projectForward(b, c, d);
            }

            pending.clear();
            pending.add(a);
            pending.add(b);
            pending.add(c);
            pending.add(d);
            output.add(a);
            output.add(b);
            output.add(c);
            output.add(d);
            return output;
        } else if (pending.size() == 5) {
            PenPoint a = pending.get(0);
            PenPoint b = pending.get(1);
            PenPoint c = pending.get(2);
            PenPoint d = pending.get(3);
            PenPoint e = pending.get(4);
            float ab = this.distance(a, b);
            float bc = this.distance(b, c);
            float cd = this.distance(c, d);
            float de = this.distance(d, e);
            float abc = this.angleAt(a, b, c);
            float bcd = this.angleAt(b, c, d);
            float cde = this.angleAt(c, d, e);
            this.slope(a, b);
            this.slope(b, c);
            this.slope(c, d);
            this.slope(d, e);
            // All four gaps under 0.5 form a tap, and the five points are emitted unchanged.
            if (ab < 0.5 && bc < 0.5 && cd < 0.5 && de < 0.5) {
                pending.clear();
                pending.add(a);
                pending.add(b);
                pending.add(c);
                pending.add(d);
                pending.add(e);
                output.add(a);
                output.add(b);
                output.add(c);
                output.add(d);
                output.add(e);
                return output;
            }

            // Five points: rules nested by which of the four gaps are shorter than minDistance.
            if (ab < (float)this.minDistance) {
                if (bc < (float)this.minDistance) {
                    if (cd < (float)this.minDistance) {
                        if (de < (float)this.minDistance) {
                            if (abc < 120.0F) {
                                if (this.angleAt(a, c, d) > 120.0F) {
                                    b = this.snapBackward(b, c, d);
                                }

                                // c is nearly straight (over angleLimit, 140) while b bends under
                                // 120, so a moves just before b.
                                if (bcd > (float)this.angleLimit && this.angleAt(a, b, c) < 120.0F) {
                                    a = this.snapBackward(a, b, c);
                                }
                            }

                            if (cde < 120.0F && (this.angleAt(b, c, e) > 150.0F || abc < 150.0F)) {
                                d = this.projectForward(b, c, d);
                            }

                            if (bcd < 60.0F) {
                                c = this.projectBackward(b, c, d);
                            }

                            // The && binds before ||, so straight a–d–e and b–d–e angles alone are
                            // enough to move c just after b.
                            if (bcd < 120.0F && this.angleAt(a, b, d) > 150.0F && this.angleAt(a, b, e) > 150.0F || this.angleAt(a, d, e) > 150.0F && this.angleAt(b, d, e) > 150.0F) {
                                c = this.projectForward(a, b, c);
                            }
                        } else {
                            if (cde < 150.0F) {
                                e = this.projectForward(c, d, e);
                            }

                            if (abc < 120.0F) {
                                b = this.snapBackward(b, c, d);
                            }

                            if (bcd < 120.0F) {
                                // c is rebuilt at the crossing of lines a–b and d–e, recovering
                                // the corner the two end segments point to.
                                float x_inters = this.intersectionX(a, b, d, e);
                                float y_inters = this.intersectionY(a, b, d, e);
                                c.posY = (int)y_inters;
                                c.fineY = (int)((y_inters - (float)c.posY) * 128.0F);
                                c.posX = (int)x_inters;
                                c.fineX = (int)((x_inters - (float)c.posX) * 128.0F);
                            }
                        }
                    } else if (de > (float)this.minDistance) {
                        if (cde < 80.0F) {
                            d = this.projectBackward(c, d, e);
                        }

                        if (abc < 120.0F) {
                            b = this.snapBackward(b, c, d);
                        }
                    }
                } else if (cd < (float)this.minDistance) {
                    if (de > (float)this.minDistance) {
                        if (cde < 150.0F) {
                            e = this.projectForward(c, d, e);
                        }
                    } else if (cde < 120.0F) {
                        d = this.projectForward(b, c, d);
                    }
                } else if (de < (float)this.minDistance) {
                    if (bcd < 80.0F) {
                        c = this.projectBackward(b, c, d);
                    }
                } else {
                    if (bcd < 80.0F) {
                        // bc, cd and de long with a sharp c (under 80): c is rebuilt at the same
                        // crossing of lines a–b and d–e.
                        float x_inters = this.intersectionX(a, b, d, e);
                        float y_inters = this.intersectionY(a, b, d, e);
                        c.posY = (int)y_inters;
                        c.fineY = (int)((y_inters - (float)c.posY) * 128.0F);
                        c.posX = (int)x_inters;
                        c.fineX = (int)((x_inters - (float)c.posX) * 128.0F);
                    }

                    if (this.angleAt(c, d, e) < 150.0F) {
                        e = this.projectForward(c, d, e);
                    }
                }
            } else if (bc < (float)this.minDistance) {
                // ab long, bc short: a moves just before b when b bends under 150 and c runs
                // straight, or when ab exceeds ten times bc.
                if (abc < 150.0F && bcd > 150.0F || ab > bc * 10.0F) {
                    a = this.snapBackward(a, b, c);
                }

                if (cd < (float)this.minDistance) {
                    if (de < (float)this.minDistance) {
                        if (bcd < 120.0F) {
                            float x_inters = this.intersectionX(a, b, d, e);
                            float y_inters = this.intersectionY(a, b, d, e);
                            c.posY = (int)y_inters;
                            c.fineY = (int)((y_inters - (float)c.posY) * 128.0F);
                            c.posX = (int)x_inters;
                            c.fineX = (int)((x_inters - (float)c.posX) * 128.0F);
                        }

                        if (cde < 120.0F) {
                            d = this.projectForward(b, c, d);
                        }
                    } else if (cde < 150.0F) {
                        e = this.projectForward(c, d, e);
                    }
                } else if (de > (float)this.minDistance && cde < 80.0F) {
                    d = this.projectBackward(c, d, e);
                }
            } else if (cd < (float)this.minDistance) {
                if (abc < 80.0F) {
                    b = this.projectBackward(a, b, c);
                }

                if (de < (float)this.minDistance) {
                    if (cde < 120.0F) {
                        d = this.projectForward(b, c, d);
                    }
                } else if (cde < 150.0F) {
                    e = this.projectForward(c, d, e);
                }
            }

            // All four gaps long: a stray start, a bent end or a sharp c each get the adjustment
            // below.
            if (ab > (float)this.minDistance && bc > (float)this.minDistance && cd > (float)this.minDistance && de > (float)this.minDistance) {
                if ((abc < 150.0F || ab > bc * 4.0F) && bcd > 150.0F && cde > 150.0F) {
                    a = this.snapBackward(a, b, c);
                }

                if (abc > 150.0F && bcd > 150.0F && cde < 120.0F) {
                    e = this.projectForward(c, d, e);
                }

                if (this.angleAt(a, b, d) > 150.0F && bcd < 60.0F && this.angleAt(b, d, e) > 150.0F) {
                    c = this.projectBackward(b, c, d);
                }
            }

            // pending has not been rewritten in this method yet, and every helper moves its point
            // in place. So f to j are the same objects as a to e, and these distances reflect the
            // adjustments already made.
            if (pending.size() == 5) {
                PenPoint f = pending.get(0);
                PenPoint g = pending.get(1);
                PenPoint h = pending.get(2);
                PenPoint i = pending.get(3);
                PenPoint j = pending.get(4);
                float fg = this.distance(f, g);
                float gh = this.distance(g, h);
                float hi = this.distance(h, i);
                float ij = this.distance(i, j);
                this.angleAt(a, b, c);
                float ghi = this.angleAt(b, c, d);
                float hij = this.angleAt(c, d, e);
                // Both gaps around c are long and c bends under 120, so c moves just after b.
                if (hi > (float)this.minDistance & gh > (float)this.minDistance && ghi < 120.0F) {
                    c = this.projectForward(f, g, h);
                }

                // The last gap and bc are long and c or d bends under 120, so c moves after b and
                // d after c.
                if (ij > (float)this.minDistance & gh > (float)this.minDistance && (ghi < 120.0F || hij < 120.0F)) {
                    c = this.projectForward(f, g, h);
                    d = this.projectForward(g, h, i);
                }

                // A long first gap and a long cd with a small spanning angle: c goes just before
                // d, then b just before the new c.
                if (fg > (float)this.minDistance && hi > (float)this.minDistance && (this.angleAt(f, g, i) < 60.0F || this.angleAt(f, h, i) < 60.0F)) {
                    c = this.snapBackward(c, d, e);
                    b = this.snapBackward(b, c, d);
                }
            }

            // Rewrites pending in order and emits all five points.
            pending.clear();
            pending.add(a);
            pending.add(b);
            pending.add(c);
            pending.add(d);
            pending.add(e);
            output.add(a);
            output.add(b);
            output.add(c);
            output.add(d);
            output.add(e);
            return output;
        } else {
            // Reached only for sizes 0 or above 5, which addPoint never passes; nothing is
            // emitted.
            return output;
        }
    }

    // Moves c to just after b.
    private PenPoint projectForward(PenPoint a, PenPoint b, PenPoint c) {
        float bx = (float)b.posX + (float)b.fineX / 128.0F;
        float by = (float)b.posY + (float)b.fineY / 128.0F;
        // The target sits 0.01 above b on both axes. With b at 10.5, c becomes 10.51, giving posX
        // 10 and fineX 65. The same object is returned, so pending's entry moves with it.
        float nx = bx + 0.01F;
        float ny = by + 0.01F;
        c.posX = (int)nx;
        c.fineX = (int)((nx - (float)c.posX) * 128.0F);
        c.posY = (int)ny;
        c.fineY = (int)((ny - (float)c.posY) * 128.0F);
        return c;
    }

    // Moves b to the midpoint of a and c.
    private PenPoint projectBackward(PenPoint a, PenPoint b, PenPoint c) {
        float ax = (float)a.posX + (float)a.fineX / 128.0F;
        float ay = (float)a.posY + (float)a.fineY / 128.0F;
        float cx = (float)c.posX + (float)c.fineX / 128.0F;
        float cy = (float)c.posY + (float)c.fineY / 128.0F;
        // Example: a=(2, 0) and c=(5, 3) give (3.5, 1.5), stored as posX 3 with fineX 64 and posY
        // 1 with fineY 64.
        float nx = (ax + cx) / 2.0F;
        float ny = (ay + cy) / 2.0F;
        b.posX = (int)nx;
        b.fineX = (int)((nx - (float)b.posX) * 128.0F);
        b.posY = (int)ny;
        b.fineY = (int)((ny - (float)b.posY) * 128.0F);
        return b;
    }

    private float slope(PenPoint a, PenPoint b) {
        float ax = (float)a.posX + (float)a.fineX / 128.0F;
        float ay = (float)a.posY + (float)a.fineY / 128.0F;
        float bx = (float)b.posX + (float)b.fineX / 128.0F;
        float by = (float)b.posY + (float)b.fineY / 128.0F;
        float slope = (ay - by) / (ax - bx + 0.001F);
        return slope;
    }

    /**
     * Takes the next point in stream order and returns the points finalized by this call, which
     * may be none. The returned list is the shared output field.
     */
    public List<PenPoint> addPoint(PenPoint next) {
        this.output.clear();
        int size = this.pending.size();
        // The first point of a buffer is only stored; nothing is emitted.
        if (size == 0) {
            this.pending.add(next);
            return this.output;
        } else {
            if (size > 0) {
                PenPoint last = this.pending.get(size - 1);
                // A move that follows a buffered pen-up is relabelled as the pen-down of a new
                // stroke.
                if (last.action == PenAction.PEN_UP && next.action == PenAction.PEN_MOVE) {
                    next.action = PenAction.PEN_DOWN;
                }

                // Two pen-downs in a row when the first has a nonzero counter: the first becomes a
                // pen-up with counter + 1 and is emitted alone, and next starts a new buffer. With
                // counter 0 the second pen-down is buffered like any other point.
                if (last.action == PenAction.PEN_DOWN && next.action == PenAction.PEN_DOWN) {
                    if (last.counter != 0) {
                        last.action = PenAction.PEN_UP;
                        ++last.counter;
                        this.pending.add(last);
                        this.output.add(last);
                        this.pending.clear();
                        this.pending.add(next);
                        return this.output;
                    }
                }

                // A pen-down arriving mid-stroke: last is turned into the pen-up that closes the
                // stroke (counter + 1) and emitted after the buffered points not yet emitted, and
                // next begins a fresh buffer.
                if (last.action == PenAction.PEN_MOVE && next.action == PenAction.PEN_DOWN) {
                    ++last.counter;
                    last.action = PenAction.PEN_UP;
                    this.pending.add(last);
                    // With seven buffered points, filterFive last emitted index 4, so subList(5,
                    // 6) yields index 5 before last, which is index 6. With three points it yields
                    // indices 0 and 1.
                    this.output.addAll(this.pending.subList(size >= 5 ? size - 2 : 0, size - 1));
                    this.output.add(last);
                    this.pending.clear();
                    this.pending.add(next);
                    return this.output;
                }

                // An exact repeat of the last buffered point is dropped and nothing is emitted.
                if (this.samePoint(last, next)) {
                    return this.output;
                }
            }

            size = this.pending.size();
            // A pen-up ends the stroke.
            if (next.action == PenAction.PEN_UP) {
                if (!this.samePoint(this.pending.get(size - 1), next)) {
                    this.pending.add(next);
                }

                // pending now includes the pen-up. Four buffered points plus the pen-up make five,
                // and filterSmall emits all of them. Five plus the pen-up make six, and
                // filterLarge emits indices 3 to 5, because filterFive already emitted 0 to 2.
                if (this.pending.size() <= 5) {
                    this.output = this.filterSmall(this.output, this.pending);
                } else {
                    this.output = this.filterLarge(this.output, this.pending);
                }

                // The next point then starts an empty buffer.
                this.pending.clear();
                return this.output;
            } else {
                this.pending.add(next);
                // From the fifth buffered point on, each new point emits one smoothed point, three
                // places behind the newest.
                if (this.pending.size() >= 5) {
                    this.output = this.filterFive(this.output, this.pending);
                }

                return this.output;
            }
        }
    }
}
