/*
 * Translates a parameter address (structure id, instance, parameter number and element index) into
 * a ParameterInfo that holds a position and width inside one flat settings image. getOffset picks
 * the structure and turns the instance into a block base by a fixed stride. It then hands base,
 * param and index to a per-structure helper, which adds the field's relative offset; structures 1
 * and 13 are answered inline with absolute positions. Lookups share no state and each result is
 * either a new ParameterInfo or null, so an unrecognised id, instance, param or index gives null
 * rather than an exception and callers must check for it.
 */
package org.syridor.dx2e_programmer.drivemodemodel;

/**
 * Supplies the concrete layout for SystemParamMapping through getOffset. The block bases rise in
 * step with their strides and often abut: the last input-trim block at 1168 plus its 64-byte
 * stride reaches 1232, where the first servo block begins.
 */
public class Dx2eParams extends SystemParamMapping {
/**
 * Eight-byte block with a byte at base and two-byte values at base+2, +4 and +6. Index is never
 * consulted, so every index yields the same entry. With base 2616 from getOffset, param 3 gives
 * position 2620 and width 2, and the block ends at 2624, where the first curve block starts.
 */
private ParameterInfo getOffset_STRU_THRCUT(int base, int param, int index) {
    switch (param) {
        case 1:
            // Param 1 is one byte wide, but param 2 starts at +2, so all three two-byte fields sit
            // at even offsets from base.
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            return new ParameterInfo((base + 4), 2);
        case 4:
            return new ParameterInfo((base + 6), 2);
        default:
            return null;
    }
}

/**
 * Curve block whose two instances getOffset places 172 bytes apart, at 2624 and 2796. Params 5 and
 * 6 are five-element arrays: param 5 holds bytes at base+5 to +9, and param 6 holds two-byte
 * values at base+10 to +18 stepping by 2. Params 10 and 11 sit at +170 and +171.
 */
private ParameterInfo getOffset_STRU_CHAN_CURVES(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 1), 1);
        case 3:
            return new ParameterInfo((base + 2), 2);
        case 4:
            return new ParameterInfo((base + 4), 1);
        case 5:
            // Element i of param 5 is at base+5+i for i from 0 to 4. For example, instance 1 with
            // index 3 gives 2796+8 = 2804, width 1. Any other index returns null; it does not
            // wrap.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 5), 1);
                case 1:
                    return new ParameterInfo((base + 6), 1);
                case 2:
                    return new ParameterInfo((base + 7), 1);
                case 3:
                    return new ParameterInfo((base + 8), 1);
                case 4:
                    return new ParameterInfo((base + 9), 1);
                default:
                    return null;
            }
        case 6:
            // Element i lies at base+10+2i. Index 4 is the last, at +18, and it ends at +20.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 10), 2);
                case 1:
                    return new ParameterInfo((base + 12), 2);
                case 2:
                    return new ParameterInfo((base + 14), 2);
                case 3:
                    return new ParameterInfo((base + 16), 2);
                case 4:
                    return new ParameterInfo((base + 18), 2);
                default:
                    return null;
            }
        // Params 7, 8 and 9 have no case and return null. After param 6, the next field any case
        // reaches is +170, and +171 is the highest position in the block.
        case 10:
            return new ParameterInfo((base + 170), 1);
        case 11:
            return new ParameterInfo((base + 171), 1);
        default:
            return null;
    }
}

/**
 * getOffset places the only drive-mode block at base 20 and passes no instance. Params 1 to 4 are
 * consecutive bytes and param 5 is a three-byte array. Params 7 and 8 are two-byte values at +58
 * and +60; param 6 has no case and returns null.
 */
private ParameterInfo getOffset_STRU_DRIVEMODE(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 1), 1);
        case 3:
            return new ParameterInfo((base + 2), 1);
        case 4:
            return new ParameterInfo((base + 3), 1);
        case 5:
            // Only indexes 0 to 2 are accepted here, unlike the five-element arrays elsewhere, so
            // index 3 returns null. For example, index 2 gives 20+6 = 26.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 4), 1);
                case 1:
                    return new ParameterInfo((base + 5), 1);
                case 2:
                    return new ParameterInfo((base + 6), 1);
                default:
                    return null;
            }
        // With base 20 these resolve to 78 and 80. The second ends at 82, below the first
        // input-data block at 88.
        case 7:
            return new ParameterInfo((base + 58), 2);
        case 8:
            return new ParameterInfo((base + 60), 2);
        default:
            return null;
    }
}

/**
 * The only helper that receives instance. Params 1 and 2 form a shared header at base and base+2
 * and are returned for any instance, even one outside 0 to 4. Params 5 and 6 are per instance and
 * go through getOffset_STRU_AWS_DM. Params 3 and 4 return null.
 */
private ParameterInfo getOffset_STRU_AWS(int base, int instance, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 1);
        // Both params fall through to the same instance switch, and getOffset_STRU_AWS_DM then
        // tells them apart.
        case 5:
        case 6:
            // Sub-block bases start at base+4 and step by 66: 4, 70, 136, 202 and 268. For
            // example, with base 3108, instance 2, param 6 and index 3 give 3108+136 = 3244, and
            // the helper adds 64 for 3308, width 1. One more stride past the fifth sub-block
            // reaches 3108+334 = 3442, the MOA base.
            switch (instance) {
                case 0:
                    return getOffset_STRU_AWS_DM((base + 4), param, index);
                case 1:
                    return getOffset_STRU_AWS_DM((base + 70), param, index);
                case 2:
                    return getOffset_STRU_AWS_DM((base + 136), param, index);
                case 3:
                    return getOffset_STRU_AWS_DM((base + 202), param, index);
                case 4:
                    return getOffset_STRU_AWS_DM((base + 268), param, index);
                default:
                    return null;
            }
        default:
            return null;
    }
}

/**
 * Servo block, with instances 88 bytes apart from 1232 to 1760. Most fields are two-byte values at
 * even offsets, and params 4 and 5 are five-element arrays of two-byte values. Param 16 is the
 * only four-byte field.
 */
private ParameterInfo getOffset_STRU_SERVO(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 2), 1);
        case 3:
            return new ParameterInfo((base + 4), 2);
        case 4:
            // Element i is at base+8+2i, and param 5 continues the pattern at base+18+2i, so the
            // two arrays fill +8 to +27 without a break. For example, instance 1, param 4, index 4
            // gives 1320+16 = 1336.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 8), 2);
                case 1:
                    return new ParameterInfo((base + 10), 2);
                case 2:
                    return new ParameterInfo((base + 12), 2);
                case 3:
                    return new ParameterInfo((base + 14), 2);
                case 4:
                    return new ParameterInfo((base + 16), 2);
                default:
                    return null;
            }
        case 5:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 18), 2);
                case 1:
                    return new ParameterInfo((base + 20), 2);
                case 2:
                    return new ParameterInfo((base + 22), 2);
                case 3:
                    return new ParameterInfo((base + 24), 2);
                case 4:
                    return new ParameterInfo((base + 26), 2);
                default:
                    return null;
            }
        case 6:
            return new ParameterInfo((base + 28), 1);
        case 7:
            return new ParameterInfo((base + 30), 2);
        case 8:
            return new ParameterInfo((base + 32), 2);
        case 9:
            return new ParameterInfo((base + 34), 2);
        case 10:
            return new ParameterInfo((base + 36), 2);
        case 11:
            return new ParameterInfo((base + 38), 1);
        case 12:
            return new ParameterInfo((base + 39), 1);
        case 13:
            return new ParameterInfo((base + 40), 2);
        case 14:
            return new ParameterInfo((base + 42), 2);
        case 15:
            return new ParameterInfo((base + 44), 2);
        // Four bytes wide at +48 to +51. No case in this method resolves to +46 or +47.
        case 16:
            return new ParameterInfo((base + 48), 4);
        case 17:
            return new ParameterInfo((base + 52), 1);
        case 18:
            return new ParameterInfo((base + 53), 1);
        case 19:
            return new ParameterInfo((base + 54), 1);
        case 20:
            return new ParameterInfo((base + 55), 1);
        // Param 26 takes the byte at +1, between param 1 at +0 and param 2 at +2, so param numbers
        // do not follow position order here.
        case 26:
            return new ParameterInfo((base + 1), 1);
        default:
            return null;
    }
}

/**
 * Trim block with a 64-byte stride, from 272 for instance 0 to 1168 for instance 14. Params 1 to 4
 * are two-byte scalars, params 5 and 6 are five-element two-byte arrays, and param 8 is a
 * five-element byte array. Params 9 to 16 and 18 are single bytes, and param 17 is the only
 * eight-byte field, covering +56 to +63.
 */
private ParameterInfo getOffset_STRU_INPUT_TRIM(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            return new ParameterInfo((base + 4), 2);
        case 4:
            return new ParameterInfo((base + 6), 2);
        case 5:
            // Element i is at base+8+2i. For example, instance 3, param 5, index 2 gives 464+12 =
            // 476, width 2.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 8), 2);
                case 1:
                    return new ParameterInfo((base + 10), 2);
                case 2:
                    return new ParameterInfo((base + 12), 2);
                case 3:
                    return new ParameterInfo((base + 14), 2);
                case 4:
                    return new ParameterInfo((base + 16), 2);
                default:
                    return null;
            }
        case 6:
            // Follows param 5 directly, with element i at base+18+2i. Index 0 starts at +18,
            // exactly where param 5's last element ends.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 18), 2);
                case 1:
                    return new ParameterInfo((base + 20), 2);
                case 2:
                    return new ParameterInfo((base + 22), 2);
                case 3:
                    return new ParameterInfo((base + 24), 2);
                case 4:
                    return new ParameterInfo((base + 26), 2);
                default:
                    return null;
            }
        case 7:
            return new ParameterInfo((base + 28), 2);
        case 8:
            // Byte array with element i at base+30+i. Param 9 starts at +35, right after index 4.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 30), 1);
                case 1:
                    return new ParameterInfo((base + 31), 1);
                case 2:
                    return new ParameterInfo((base + 32), 1);
                case 3:
                    return new ParameterInfo((base + 33), 1);
                case 4:
                    return new ParameterInfo((base + 34), 1);
                default:
                    return null;
            }
        case 9:
            return new ParameterInfo((base + 35), 1);
        case 10:
            return new ParameterInfo((base + 36), 1);
        case 11:
            return new ParameterInfo((base + 37), 1);
        case 12:
            return new ParameterInfo((base + 38), 1);
        case 13:
            return new ParameterInfo((base + 39), 1);
        case 14:
            return new ParameterInfo((base + 40), 1);
        case 15:
            return new ParameterInfo((base + 42), 1);
        // A single byte at +48. Param 17 starts at +56 and runs to the end of the 64-byte stride.
        case 16:
            return new ParameterInfo((base + 48), 1);
        case 17:
            return new ParameterInfo((base + 56), 8);
        // Param 18 takes +41, between param 14 at +40 and param 15 at +42, another place where
        // numbering departs from position order.
        case 18:
            return new ParameterInfo((base + 41), 1);
        default:
            return null;
    }
}

/**
 * Mix block with 16 instances placed 48 bytes apart, from 1848 to 2568. Every param is a scalar
 * and index is ignored. Bytes sit at +0 to +3 and +10 to +12, and two-byte values at +4, +14 and
 * +16.
 */
private ParameterInfo getOffset_STRU_PMIX(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 1), 1);
        case 3:
            return new ParameterInfo((base + 2), 1);
        case 4:
            return new ParameterInfo((base + 3), 1);
        case 5:
            return new ParameterInfo((base + 4), 2);
        case 6:
            // Jumps from the two-byte param 5 at +4 to +10. For example, instance 15, param 6
            // resolves to 2568+10 = 2578.
            return new ParameterInfo((base + 10), 1);
        case 7:
            return new ParameterInfo((base + 11), 1);
        case 8:
            return new ParameterInfo((base + 12), 1);
        case 9:
            return new ParameterInfo((base + 14), 2);
        case 10:
            return new ParameterInfo((base + 16), 2);
        default:
            return null;
    }
}

/**
 * Rate block with instances 28 bytes apart, at 2996, 3024 and 3052. Params 3 and 4 are interleaved
 * five-element arrays of two-byte values: element i of param 3 is at base+4+4i, and the matching
 * element of param 4 comes right after it at base+6+4i.
 */
private ParameterInfo getOffset_STRU_CHAN_RATES(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            // For example, instance 2 with index 3 gives 3052+16 = 3068 for param 3 and 3052+18 =
            // 3070 for param 4.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 4), 2);
                case 1:
                    return new ParameterInfo((base + 8), 2);
                case 2:
                    return new ParameterInfo((base + 12), 2);
                case 3:
                    return new ParameterInfo((base + 16), 2);
                case 4:
                    return new ParameterInfo((base + 20), 2);
                default:
                    return null;
            }
        case 4:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 6), 2);
                case 1:
                    return new ParameterInfo((base + 10), 2);
                case 2:
                    return new ParameterInfo((base + 14), 2);
                case 3:
                    return new ParameterInfo((base + 18), 2);
                case 4:
                    return new ParameterInfo((base + 22), 2);
                default:
                    return null;
            }
        // Param 5 is the byte at +1, between param 1 at +0 and param 2 at +2.
        case 5:
            return new ParameterInfo((base + 1), 1);
        case 6:
            return new ParameterInfo((base + 24), 1);
        case 7:
            return new ParameterInfo((base + 25), 1);
        // This last field ends at +28, matching the stride, so the third instance ends at 3080,
        // where the AVC block begins.
        case 8:
            return new ParameterInfo((base + 26), 2);
        default:
            return null;
    }
}

/**
 * Two fields: a two-byte value at base and a byte at base+2. With base 3510 these are 3510 and
 * 3512, and structure 13's inline bytes follow from 3514.
 */
private ParameterInfo getOffset_STRU_ROSS(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 1);
        default:
            return null;
    }
}

/**
 * Four consecutive two-byte values that fill 8 bytes, the stride getOffset uses for the twelve
 * instances from 88 to 176. For example, instance 11, param 4 gives 176+6 = 182. Index is ignored.
 */
private ParameterInfo getOffset_STRU_INPUT_DATA(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            return new ParameterInfo((base + 4), 2);
        case 4:
            return new ParameterInfo((base + 6), 2);
        default:
            return null;
    }
}

/**
 * Four two-byte values and a trailing byte at +8. getOffset spaces the eight instances 10 bytes
 * apart from 192 to 262, so the trailing byte of instance 7 is at 270.
 */
private ParameterInfo getOffset_STRU_INPUT_DIGITAL(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            return new ParameterInfo((base + 4), 2);
        case 4:
            return new ParameterInfo((base + 6), 2);
        case 5:
            return new ParameterInfo((base + 8), 1);
        default:
            return null;
    }
}

/**
 * Single block at base 3442 with bytes at +0 and +1 and a two-byte value at +2. A five-element
 * two-byte array follows at +4+2i and ends at 3442+14 = 3456.
 */
private ParameterInfo getOffset_STRU_MOA(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 1), 1);
        case 3:
            return new ParameterInfo((base + 2), 2);
        case 4:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 4), 2);
                case 1:
                    return new ParameterInfo((base + 6), 2);
                case 2:
                    return new ParameterInfo((base + 8), 2);
                case 3:
                    return new ParameterInfo((base + 10), 2);
                case 4:
                    return new ParameterInfo((base + 12), 2);
                default:
                    return null;
            }
        default:
            return null;
    }
}

/**
 * Single block at base 3458 with four five-element arrays whose numbering does not follow position
 * order. Param 3 holds bytes at +4 to +8 and param 6 bytes at +9 to +13. Param 4 holds two-byte
 * values at +14 to +22 in steps of 2, and param 5 holds bytes at +24 to +32 in steps of 2.
 */
private ParameterInfo getOffset_STRU_ABS(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 2), 2);
        case 3:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 4), 1);
                case 1:
                    return new ParameterInfo((base + 5), 1);
                case 2:
                    return new ParameterInfo((base + 6), 1);
                case 3:
                    return new ParameterInfo((base + 7), 1);
                case 4:
                    return new ParameterInfo((base + 8), 1);
                default:
                    return null;
            }
        case 4:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 14), 2);
                case 1:
                    return new ParameterInfo((base + 16), 2);
                case 2:
                    return new ParameterInfo((base + 18), 2);
                case 3:
                    return new ParameterInfo((base + 20), 2);
                case 4:
                    return new ParameterInfo((base + 22), 2);
                default:
                    return null;
            }
        case 5:
            // One-byte elements on a two-byte stride, with element i at base+24+2i. Index 4 is
            // 3458+32 = 3490, and no case resolves to the odd positions in between.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 24), 1);
                case 1:
                    return new ParameterInfo((base + 26), 1);
                case 2:
                    return new ParameterInfo((base + 28), 1);
                case 3:
                    return new ParameterInfo((base + 30), 1);
                case 4:
                    return new ParameterInfo((base + 32), 1);
                default:
                    return null;
            }
        case 6:
            // Param 6 fills +9 to +13, right after param 3's last element at +8, with element i at
            // base+9+i.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 9), 1);
                case 1:
                    return new ParameterInfo((base + 10), 1);
                case 2:
                    return new ParameterInfo((base + 11), 1);
                case 3:
                    return new ParameterInfo((base + 12), 1);
                case 4:
                    return new ParameterInfo((base + 13), 1);
                default:
                    return null;
            }
        default:
            return null;
    }
}

/**
 * Single block at base 3080 with a two-byte value at +0 and bytes at +2, +3 (param 9) and +4. It
 * holds three five-element byte arrays: param 4 at +5+i, param 6 at +13+i and param 8 at +21+i.
 * Each array directly follows a scalar byte: param 3 at +4, param 5 at +12 and param 7 at +20.
 */
private ParameterInfo getOffset_STRU_AVC(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 2), 1);
        case 3:
            return new ParameterInfo((base + 4), 1);
        case 4:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 5), 1);
                case 1:
                    return new ParameterInfo((base + 6), 1);
                case 2:
                    return new ParameterInfo((base + 7), 1);
                case 3:
                    return new ParameterInfo((base + 8), 1);
                case 4:
                    return new ParameterInfo((base + 9), 1);
                default:
                    return null;
            }
        case 5:
            return new ParameterInfo((base + 12), 1);
        case 6:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 13), 1);
                case 1:
                    return new ParameterInfo((base + 14), 1);
                case 2:
                    return new ParameterInfo((base + 15), 1);
                case 3:
                    return new ParameterInfo((base + 16), 1);
                case 4:
                    return new ParameterInfo((base + 17), 1);
                default:
                    return null;
            }
        case 7:
            return new ParameterInfo((base + 20), 1);
        case 8:
            // For example, index 4 gives 3080+25 = 3105, the highest position in this block; the
            // AWS base follows at 3108.
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 21), 1);
                case 1:
                    return new ParameterInfo((base + 22), 1);
                case 2:
                    return new ParameterInfo((base + 23), 1);
                case 3:
                    return new ParameterInfo((base + 24), 1);
                case 4:
                    return new ParameterInfo((base + 25), 1);
                default:
                    return null;
            }
        case 9:
            // Param 9 takes +3, between param 2 at +2 and param 3 at +4.
            return new ParameterInfo((base + 3), 1);
        default:
            return null;
    }
}

/**
 * Single block at base 3494 with bytes at +0 and +1 and two-byte values at +2 and +4. A
 * five-element two-byte array follows at +6+2i and ends at 3494+16 = 3510, where ROSS starts.
 */
private ParameterInfo getOffset_STRU_TRACTION(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 1);
        case 2:
            return new ParameterInfo((base + 1), 1);
        case 3:
            return new ParameterInfo((base + 2), 2);
        case 4:
            return new ParameterInfo((base + 4), 2);
        case 5:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 6), 2);
                case 1:
                    return new ParameterInfo((base + 8), 2);
                case 2:
                    return new ParameterInfo((base + 10), 2);
                case 3:
                    return new ParameterInfo((base + 12), 2);
                case 4:
                    return new ParameterInfo((base + 14), 2);
                default:
                    return null;
            }
        default:
            return null;
    }
}

/**
 * Param 3 lies at +2 and param 2 after it at +4, so param numbers are not in position order. With
 * base 2988 the three fields are 2988, 2992 and 2990.
 */
private ParameterInfo getOffset_STRU_IDLE_UP(int base, int param, int index) {
    switch (param) {
        case 1:
            return new ParameterInfo((base + 0), 2);
        case 2:
            return new ParameterInfo((base + 4), 1);
        case 3:
            return new ParameterInfo((base + 2), 2);
        default:
            return null;
    }
}

/**
 * getOffset_STRU_AWS calls this with a per-instance sub-block base. Param 5 is a byte at +60 and
 * param 6 a four-element byte array at +61+i, so unlike most arrays here index 4 returns null. Any
 * other param returns null.
 */
private ParameterInfo getOffset_STRU_AWS_DM(int base, int param, int index) {
    switch (param) {
        case 5:
            return new ParameterInfo((base + 60), 1);
        case 6:
            switch (index) {
                case 0:
                    return new ParameterInfo((base + 61), 1);
                case 1:
                    return new ParameterInfo((base + 62), 1);
                case 2:
                    return new ParameterInfo((base + 63), 1);
                case 3:
                    return new ParameterInfo((base + 64), 1);
                default:
                    return null;
            }
        default:
            return null;
    }
}

// Maps a structure, its instance, a parameter and a sub-index to the parameter's byte offset and size.
@Override
public ParameterInfo getOffset(int structId, int instance, int param, int index) {
    // Top-level dispatch on structId. Single-block structures pass a fixed base and ignore
    // instance, and repeated ones switch on instance to a base that grows by the block's stride.
    // Structure 113 instead passes instance down to its helper.
    switch (structId) {
        case 1:
            // Structure 1 ignores instance. Params 1 to 8 are bytes 8 to 15, and param 9 is a
            // four-byte value at 16 to 19, ending where the drive-mode block starts at 20. Params
            // 10 and 17 lie far away, at 2981 and 2980.
            switch (param) {
                case 1:
                    return new ParameterInfo(8, 1);
                case 2:
                    return new ParameterInfo(9, 1);
                case 3:
                    return new ParameterInfo(10, 1);
                case 4:
                    return new ParameterInfo(11, 1);
                case 5:
                    return new ParameterInfo(12, 1);
                case 6:
                    return new ParameterInfo(13, 1);
                case 7:
                    return new ParameterInfo(14, 1);
                case 8:
                    return new ParameterInfo(15, 1);
                case 9:
                    return new ParameterInfo(16, 4);
                case 10:
                    return new ParameterInfo(2981, 1);
                case 12:
                    // Seven-element byte array at 184+i, between the last input-data block (ending
                    // at 184) and the first digital block at 192. Index 7 returns null.
                    switch (index) {
                        case 0:
                            return new ParameterInfo(184, 1);
                        case 1:
                            return new ParameterInfo(185, 1);
                        case 2:
                            return new ParameterInfo(186, 1);
                        case 3:
                            return new ParameterInfo(187, 1);
                        case 4:
                            return new ParameterInfo(188, 1);
                        case 5:
                            return new ParameterInfo(189, 1);
                        case 6:
                            return new ParameterInfo(190, 1);
                        default:
                            return null;
                    }
                case 13:
                    // Two-byte array at 2968+2i, placed right after the second curve block
                    // (2796+172 = 2968). Index 4 ends at 2978, followed by param 17 at 2980 and
                    // param 10 at 2981.
                    switch (index) {
                        case 0:
                            return new ParameterInfo(2968, 2);
                        case 1:
                            return new ParameterInfo(2970, 2);
                        case 2:
                            return new ParameterInfo(2972, 2);
                        case 3:
                            return new ParameterInfo(2974, 2);
                        case 4:
                            return new ParameterInfo(2976, 2);
                        default:
                            return null;
                    }
                case 17:
                    return new ParameterInfo(2980, 1);
                default:
                    return null;
            }
        case 3:
            return getOffset_STRU_DRIVEMODE(20, param, index);
        case 4:
            return getOffset_STRU_THRCUT(2616, param, index);
        case 7:
            return getOffset_STRU_MOA(3442, param, index);
        case 8:
            return getOffset_STRU_IDLE_UP(2988, param, index);
        case 9:
            return getOffset_STRU_TRACTION(3494, param, index);
        case 10:
            return getOffset_STRU_ABS(3458, param, index);
        case 11:
            return getOffset_STRU_AVC(3080, param, index);
        case 12:
            return getOffset_STRU_ROSS(3510, param, index);
        case 13:
            // Four consecutive bytes, 3514 to 3517, just after the ROSS fields. Instance and index
            // are ignored.
            switch (param) {
                case 1:
                    return new ParameterInfo(3514, 1);
                case 2:
                    return new ParameterInfo(3515, 1);
                case 3:
                    return new ParameterInfo(3516, 1);
                case 4:
                    return new ParameterInfo(3517, 1);
                default:
                    return null;
            }
        case 100:
            // The base is 88+8×instance for instances 0 to 11; for example, instance 5 gives 128.
            switch (instance) {
                case 0:
                    return getOffset_STRU_INPUT_DATA(88, param, index);
                case 1:
                    return getOffset_STRU_INPUT_DATA(96, param, index);
                case 2:
                    return getOffset_STRU_INPUT_DATA(104, param, index);
                case 3:
                    return getOffset_STRU_INPUT_DATA(112, param, index);
                case 4:
                    return getOffset_STRU_INPUT_DATA(120, param, index);
                case 5:
                    return getOffset_STRU_INPUT_DATA(128, param, index);
                case 6:
                    return getOffset_STRU_INPUT_DATA(136, param, index);
                case 7:
                    return getOffset_STRU_INPUT_DATA(144, param, index);
                case 8:
                    return getOffset_STRU_INPUT_DATA(152, param, index);
                case 9:
                    return getOffset_STRU_INPUT_DATA(160, param, index);
                case 10:
                    return getOffset_STRU_INPUT_DATA(168, param, index);
                case 11:
                    return getOffset_STRU_INPUT_DATA(176, param, index);
                default:
                    return null;
            }
        case 101:
            // The base is 192+10×instance for instances 0 to 7.
            switch (instance) {
                case 0:
                    return getOffset_STRU_INPUT_DIGITAL(192, param, index);
                case 1:
                    return getOffset_STRU_INPUT_DIGITAL(202, param, index);
                case 2:
                    return getOffset_STRU_INPUT_DIGITAL(212, param, index);
                case 3:
                    return getOffset_STRU_INPUT_DIGITAL(222, param, index);
                case 4:
                    return getOffset_STRU_INPUT_DIGITAL(232, param, index);
                case 5:
                    return getOffset_STRU_INPUT_DIGITAL(242, param, index);
                case 6:
                    return getOffset_STRU_INPUT_DIGITAL(252, param, index);
                case 7:
                    return getOffset_STRU_INPUT_DIGITAL(262, param, index);
                default:
                    return null;
            }
        case 102:
            // The base is 272+64×instance for instances 0 to 14; for example, instance 14 gives
            // 1168.
            switch (instance) {
                case 0:
                    return getOffset_STRU_INPUT_TRIM(272, param, index);
                case 1:
                    return getOffset_STRU_INPUT_TRIM(336, param, index);
                case 2:
                    return getOffset_STRU_INPUT_TRIM(400, param, index);
                case 3:
                    return getOffset_STRU_INPUT_TRIM(464, param, index);
                case 4:
                    return getOffset_STRU_INPUT_TRIM(528, param, index);
                case 5:
                    return getOffset_STRU_INPUT_TRIM(592, param, index);
                case 6:
                    return getOffset_STRU_INPUT_TRIM(656, param, index);
                case 7:
                    return getOffset_STRU_INPUT_TRIM(720, param, index);
                case 8:
                    return getOffset_STRU_INPUT_TRIM(784, param, index);
                case 9:
                    return getOffset_STRU_INPUT_TRIM(848, param, index);
                case 10:
                    return getOffset_STRU_INPUT_TRIM(912, param, index);
                case 11:
                    return getOffset_STRU_INPUT_TRIM(976, param, index);
                case 12:
                    return getOffset_STRU_INPUT_TRIM(1040, param, index);
                case 13:
                    return getOffset_STRU_INPUT_TRIM(1104, param, index);
                case 14:
                    return getOffset_STRU_INPUT_TRIM(1168, param, index);
                default:
                    return null;
            }
        case 103:
            // The base is 1232+88×instance for instances 0 to 6, and instance 7 returns null.
            switch (instance) {
                case 0:
                    return getOffset_STRU_SERVO(1232, param, index);
                case 1:
                    return getOffset_STRU_SERVO(1320, param, index);
                case 2:
                    return getOffset_STRU_SERVO(1408, param, index);
                case 3:
                    return getOffset_STRU_SERVO(1496, param, index);
                case 4:
                    return getOffset_STRU_SERVO(1584, param, index);
                case 5:
                    return getOffset_STRU_SERVO(1672, param, index);
                case 6:
                    return getOffset_STRU_SERVO(1760, param, index);
                default:
                    return null;
            }
        case 106:
            // The base is 1848+48×instance for instances 0 to 15.
            switch (instance) {
                case 0:
                    return getOffset_STRU_PMIX(1848, param, index);
                case 1:
                    return getOffset_STRU_PMIX(1896, param, index);
                case 2:
                    return getOffset_STRU_PMIX(1944, param, index);
                case 3:
                    return getOffset_STRU_PMIX(1992, param, index);
                case 4:
                    return getOffset_STRU_PMIX(2040, param, index);
                case 5:
                    return getOffset_STRU_PMIX(2088, param, index);
                case 6:
                    return getOffset_STRU_PMIX(2136, param, index);
                case 7:
                    return getOffset_STRU_PMIX(2184, param, index);
                case 8:
                    return getOffset_STRU_PMIX(2232, param, index);
                case 9:
                    return getOffset_STRU_PMIX(2280, param, index);
                case 10:
                    return getOffset_STRU_PMIX(2328, param, index);
                case 11:
                    return getOffset_STRU_PMIX(2376, param, index);
                case 12:
                    return getOffset_STRU_PMIX(2424, param, index);
                case 13:
                    return getOffset_STRU_PMIX(2472, param, index);
                case 14:
                    return getOffset_STRU_PMIX(2520, param, index);
                case 15:
                    return getOffset_STRU_PMIX(2568, param, index);
                default:
                    return null;
            }
        case 111:
            // The base is 2996+28×instance for instances 0 to 2.
            switch (instance) {
                case 0:
                    return getOffset_STRU_CHAN_RATES(2996, param, index);
                case 1:
                    return getOffset_STRU_CHAN_RATES(3024, param, index);
                case 2:
                    return getOffset_STRU_CHAN_RATES(3052, param, index);
                default:
                    return null;
            }
        case 113:
            // AWS receives instance itself, because its header fields are shared while params 5
            // and 6 are per instance.
            return getOffset_STRU_AWS(3108, instance, param, index);
        case 114:
            // Two curve blocks 172 bytes apart; an instance of 2 or more returns null.
            switch (instance) {
                case 0:
                    return getOffset_STRU_CHAN_CURVES(2624, param, index);
                case 1:
                    return getOffset_STRU_CHAN_CURVES(2796, param, index);
                default:
                    return null;
            }
        // Any structId without a case, such as 2, 5 or 6, returns null.
        default:
            return null;
    }
}
}
