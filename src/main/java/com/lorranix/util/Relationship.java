/*
 * Works out how a newly added person relates to "me" from two strings: relationshipToMe, the known
 * person's relation to me, and relationship, the new person's relation to that known person. The
 * relationship string must contain one of the tier markers "长辈", "同辈" or "晚辈" and end with a
 * kinship term. transformationRelationship matches relationshipToMe exactly, or by prefix for the
 * numbered "直系祖先"/"直系后代" forms, and hands relationship to one private helper for that kin group.
 * Each helper checks the tier marker first and then the ending, and returns null when nothing
 * matches. Each non-null result is itself a value the dispatcher accepts, so results can be fed
 * back in to walk further along the tree.
 */
package com.lorranix.util;

//亲属关系的推算
public class Relationship {



    /**
     * 通过显示关系和语境推算出当前关系
     *
     * @param relationshipToMe 显示关系
     * @param relationship     语境
     */
    public static String transformationRelationship(String relationshipToMe, String relationship) {
        // Stays null when relationshipToMe matches no branch, and that null is returned to the
        // caller. A null relationshipToMe throws NullPointerException on the first equals call.
        String result = null;
        // "爸爸", "姑姑" and "叔伯" share one helper. Only this helper also receives relationshipToMe,
        // and it reads it in its "晚辈" branch.
        if (relationshipToMe.equals("爸爸")) {
            result = transformationElder(relationshipToMe, relationship);
        } else if (relationshipToMe.equals("姑姑")) {
            result = transformationElder(relationshipToMe, relationship);
        } else if (relationshipToMe.equals("叔伯")) {
            result = transformationElder(relationshipToMe, relationship);
        } else if (relationshipToMe.equals("祖父")) {
            // "祖父", "姑婆" and "叔公" are grouped one generation above the "爸爸" group and share
            // transformationElder2.
            result = transformationElder2(relationship);
        } else if (relationshipToMe.equals("姑婆")) {
            result = transformationElder2(relationship);
        } else if (relationshipToMe.equals("叔公")) {
            result = transformationElder2(relationship);
        } else if (relationshipToMe.equals("曾祖父")) {
            result = transformationElder3(relationship);
        } else if (relationshipToMe.equals("曾叔公")) {
            result = transformationElder4(relationship);
        } else if (relationshipToMe.equals("曾祖父的姐妹")) {
            // Returns "亲戚" without reading relationship, so a null context passes here without
            // error.
            result = "亲戚";
        } else if (relationshipToMe.equals("高祖父")) {
            result = transformationElder5(relationship);
        } else if (relationshipToMe.startsWith("直系祖先")) {
            result = transformationElder6(relationshipToMe, relationship);

        } else if (relationshipToMe.equals("兄弟")) {
            // Brothers, sisters and the two "堂" forms all go through the same-generation helper,
            // which returns the same answers for all four.
            result = transformationFellows(relationship);
        } else if (relationshipToMe.equals("姊妹")) {
            result = transformationFellows(relationship);
        } else if (relationshipToMe.equals("堂兄弟")) {
            result = transformationFellows(relationship);
        } else if (relationshipToMe.equals("堂姊妹")) {
            result = transformationFellows(relationship);
        } else if (relationshipToMe.equals("儿子")) {
            // Each pair of male and female descendant terms shares one helper, so the answer
            // depends only on the context, not on the known person's sex.
            result = transformationYoungers(relationship);
        } else if (relationshipToMe.equals("女儿")) {
            result = transformationYoungers(relationship);
        } else if (relationshipToMe.equals("侄子")) {
            result = transformationYoungers1(relationship);
        } else if (relationshipToMe.equals("侄女")) {
            result = transformationYoungers1(relationship);
        } else if (relationshipToMe.equals("孙子")) {
            result = transformationYoungers2(relationship);
        } else if (relationshipToMe.equals("孙女")) {
            result = transformationYoungers2(relationship);
        } else if (relationshipToMe.equals("兄弟的孙子")) {
            result = transformationYoungers3(relationship);
        } else if (relationshipToMe.equals("兄弟的孙女")) {
            result = transformationYoungers3(relationship);
        } else if (relationshipToMe.equals("曾孙子")) {
            result = transformationYoungers4(relationship);
        } else if (relationshipToMe.equals("曾孙女")) {
            result = transformationYoungers4(relationship);
        } else if (relationshipToMe.equals("兄弟的曾孙子")) {
            result = transformationYoungers5(relationship);
        } else if (relationshipToMe.equals("兄弟的曾孙女")) {
            result = transformationYoungers5(relationship);
        } else if (relationshipToMe.equals("曾曾孙子")) {
            result = transformationYoungers6(relationship);
        } else if (relationshipToMe.equals("曾曾孙女")) {
            result = transformationYoungers6(relationship);
        } else if (relationshipToMe.startsWith("直系后代")) {
            // 直系后代
            result = transformationYoungers7(relationshipToMe, relationship);
        } else if (relationshipToMe.equals("亲戚")) {
            // "亲戚" stays "亲戚" whatever the context says, so once a chain reaches it, every later
            // step also yields "亲戚".
            result = "亲戚";
        } else if (relationshipToMe.equals("我自己")) {
            // When the known person is me, the new person's relation to me is simply the ending of
            // the context.
            result = transformationMyself(relationship);
        }

        // Null here means the pair was not recognised, either from an unknown relationshipToMe or
        // from a context the chosen helper does not handle.
        return result;
    }

    // 【----------------亲戚关系的 语境转换--------------------------】
    /* 看当前的 语境  如果 当前 语境是 "长辈" 就是 当前的 亲戚在 长辈中
       relationship 的结尾是 亲戚在该辈分 中的关系
    * */
    private static String transformationMyself(String relationship) {
        // Copies the context's trailing term back, but only within its own tier. For example,
        // "晚辈儿子" gives "儿子", while "长辈儿子" matches no inner test and returns null.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "爸爸";
            } else if (relationship.endsWith("姑姑")) {
                str = "姑姑";
            } else if (relationship.endsWith("叔伯")) {
                str = "叔伯";
            }
        } else if (relationship.contains("同辈")) {
            // "堂兄弟" also ends with "兄弟", so the plain case has to exclude it. Otherwise a "堂"
            // cousin would be reported as a direct sibling.
            if (relationship.endsWith("兄弟") && !relationship.endsWith("堂兄弟")) {
                str = "兄弟";
            } else if (relationship.endsWith("姊妹") && !relationship.endsWith("堂姊妹")) {
                str = "姊妹";
            } else if (relationship.endsWith("堂兄弟")) {
                str = "堂兄弟";
            } else if (relationship.endsWith("堂姊妹")) {
                str = "堂姊妹";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "儿子";
            } else if (relationship.endsWith("女儿")) {
                str = "女儿";
            } else if (relationship.endsWith("侄子")) {
                str = "侄子";
            } else if (relationship.endsWith("侄女")) {
                str = "侄女";
            }
        }
        return str;
    }

    private static String transformationYoungers7(String relationshipToMe, String relationship) {
        String str = null;
        // Adds one generation to the count held in relationshipToMe. For example, "直系后代(6代)"
        // becomes 7.
        int num = cutNum1(relationshipToMe) + 1;
        // Any elder or same-generation context gives "亲戚", and so does a context with a "晚辈"
        // marker that does not end in "儿子".
        if (relationship.contains("长辈") || relationship.contains("同辈")) {
            str = "亲戚";
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                // Rebuilds the string in exactly the "直系后代(n代)" form that cutNum1 parses, so the
                // result can be passed back into transformationRelationship. For example, 6 gives
                // "直系后代(7代)".
                str = "直系后代" + "(" + num + "代)";
            } else {
                str = "亲戚";
            }
        }
        return str;
    }

    // 直系后代(6代) 的 数字剪切出来6
    private static int cutNum1(String relationshipToMe) {
        // Uses lastIndexOf because "后代" itself contains "代". For "直系后代(6代)", indexOf("(") is 4 and
        // the last "代" is at 6, so substring(5, 6) gives "6". A missing "(" or a non-numeric count
        // throws from substring or from Integer.valueOf.
        return Integer.valueOf(relationshipToMe.substring(relationshipToMe
                .indexOf("(") + 1, relationshipToMe.lastIndexOf("代")));
    }


    private static String transformationYoungers6(String relationship) {
        // This is the deepest fixed descendant term. A son below it switches to the numbered form
        // "直系后代(5代)", and from there transformationYoungers7 keeps counting.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸") || relationship.endsWith("叔伯")) {
                str = "曾孙子";
            } else if (relationship.endsWith("姑姑")) {
                str = "曾孙女";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "曾曾孙子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "曾曾孙女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                // The literal must keep the "(n代)" format so that cutNum1 can parse it on the next
                // step.
                str = "直系后代(5代)";
            } else {
                str = "亲戚";
            }
        }
        return str;
    }

    private static String transformationYoungers5(
            String relationship) {
        // Under "晚辈" every ending returns "亲戚", while an elder or same-generation context moves
        // the term up or across. For example, "长辈姑姑" gives "兄弟的孙女".
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸") || relationship.endsWith("叔伯")) {
                str = "兄弟的孙子";
            } else if (relationship.endsWith("姑姑")) {
                str = "兄弟的孙女";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "兄弟的曾孙子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "兄弟的曾孙女";
            }
        } else if (relationship.contains("晚辈")) {
            // No ending is checked here, so even an unrecognised trailing term yields "亲戚" rather
            // than null.
            str = "亲戚";
        }
        return str;
    }

    private static String transformationYoungers4(String relationship) {
        // The "晚辈" branch splits by sex only for "儿子" and "女儿". "侄子" and "侄女" both fall to "亲戚",
        // and any other ending returns null.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸") || relationship.endsWith("叔伯")) {
                str = "孙子";
            } else if (relationship.endsWith("姑姑")) {
                str = "孙女";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "曾孙子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "曾孙女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "曾曾孙子";
            } else if (relationship.endsWith("女儿")) {
                str = "曾曾孙女";
            } else if (relationship.endsWith("侄子") || relationship.endsWith("侄女")) {
                str = "亲戚";
            }
        }
        return str;
    }

    private static String transformationYoungers3(String relationship) {
        // Maps one step up to "侄子"/"侄女", across to the "兄弟的孙" terms, or down to the "兄弟的曾孙" terms.
        // The sex of the result follows the context's ending.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸") || relationship.endsWith("叔伯")) {
                str = "侄子";
            } else if (relationship.endsWith("姑姑")) {
                str = "侄女";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "兄弟的孙子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "兄弟的孙女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子") || relationship.endsWith("侄子")) {
                str = "兄弟的曾孙子";
            } else if (relationship.endsWith("女儿") || relationship.endsWith("侄女")) {
                str = "兄弟的曾孙女";
            }
        }
        return str;
    }

    private static String transformationYoungers2(String relationship) {
        // Under "长辈", both "爸爸" and "叔伯" give "儿子" and "姑姑" gives "女儿". Under "晚辈", the child and
        // "侄" endings go to the "曾孙" terms.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "儿子";
            } else if (relationship.endsWith("姑姑")) {
                str = "女儿";
            } else if (relationship.endsWith("叔伯")) {
                str = "儿子";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "孙子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "孙女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "曾孙子";
            } else if (relationship.endsWith("女儿")) {
                str = "曾孙女";
            } else if (relationship.endsWith("侄子")) {
                str = "曾孙子";
            } else if (relationship.endsWith("侄女")) {
                str = "曾孙女";
            }
        }
        return str;
    }

    private static String transformationYoungers1(String relationship) {
        // Under "长辈", "爸爸" and "叔伯" both give "兄弟", while "姑姑" gives "姊妹". The "晚辈" endings all
        // map into the "兄弟的孙" pair.
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "兄弟";
            } else if (relationship.endsWith("姑姑")) {
                str = "姊妹";
            } else if (relationship.endsWith("叔伯")) {
                str = "兄弟";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "侄子";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "侄女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "兄弟的孙子";
            } else if (relationship.endsWith("女儿")) {
                str = "兄弟的孙女";
            } else if (relationship.endsWith("侄子")) {
                str = "兄弟的孙子";
            } else if (relationship.endsWith("侄女")) {
                str = "兄弟的孙女";
            }
        }
        return str;
    }

    private static String transformationYoungers(String relationship) {
        // Each tier lands on a different kind of relative. For example, a context "同辈堂兄弟" on "儿子"
        // gives "侄子", while a plain "兄弟" gives "儿子".
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                // The "爸爸" of the known child is taken to be me, so the result loops back to
                // "我自己".
                str = "我自己";
            } else if (relationship.endsWith("姑姑")) {
                str = "姊妹";
            } else if (relationship.endsWith("叔伯")) {
                str = "兄弟";
            }
        } else if (relationship.contains("同辈")) {
            // The plain and "堂" forms give different answers here, so "堂" must be excluded from
            // the plain test, just as in transformationMyself.
            if (relationship.endsWith("兄弟") && !relationship.endsWith("堂兄弟")) {
                str = "儿子";
            } else if (relationship.endsWith("姊妹") && !relationship.endsWith("堂姊妹")) {
                str = "女儿";
            } else if (relationship.endsWith("堂兄弟")) {
                str = "侄子";
            } else if (relationship.endsWith("堂姊妹")) {
                str = "侄女";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "孙子";
            } else if (relationship.endsWith("女儿")) {
                str = "孙女";
            } else if (relationship.endsWith("侄子")) {
                str = "兄弟的孙子";
            } else if (relationship.endsWith("侄女")) {
                str = "兄弟的孙女";
            }
        }
        return str;
    }

    /*  直系祖先(6代) 剪切出 数字的那部分*/
    private static int cutNum(String relationshipToMe) {
        // Uses the first "代", which is right because "直系祖先" contains none. For "直系祖先(6代)", the "("
        // is at 4 and "代" at 6, so the substring is "6".
        String str = relationshipToMe.substring(relationshipToMe
                .indexOf("(") + 1, relationshipToMe.indexOf("代"));
        // Passes the extracted substring to AppLog.d under tag "RRR" before it is parsed.
        AppLog.d("RRR", "str = " + str);
        // Integer.valueOf throws NumberFormatException on a non-numeric substring. The Integer is
        // auto-unboxed to the int return type.
        return Integer.valueOf(str);
    }

    private static String transformationElder6(String relationshipToMe, String relationship) {
        String str = null;
        // One generation above the parsed count. For example, "直系祖先(6代)" gives 7.
        int num = cutNum(relationshipToMe) + 1;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                // Only the "爸爸" of a direct ancestor stays on the numbered ancestor line. Every
                // other context collapses to "亲戚".
                str = "直系祖先" + "(" + num + "代)";
            } else {
                str = "亲戚";
            }
        } else if (relationship.contains("同辈")) {
            str = "亲戚";
        } else if (relationship.contains("晚辈")) {
            str = "亲戚";
        }
        return str;
    }

    private static String transformationElder5(String relationship) {
        String str = null;
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                // The first numbered ancestor string. It must match what cutNum expects so that
                // later "爸爸" steps can increment it.
                str = "直系祖先(5代)";
            } else {
                str = "亲戚";
            }
        } else if (relationship.contains("同辈")) {
            str = "亲戚";
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子") || relationship.endsWith("侄子")) {
                // The "儿子" and "侄子" endings share one result, as do "女儿" and "侄女". A "晚辈" context
                // with any other ending returns null.
                str = "曾叔公";
            } else if (relationship.endsWith("女儿") || relationship.endsWith("侄女")) {
                str = "曾祖父的姐妹";
            }
        }
        return str;
    }

    private static String transformationElder4(String relationship) {
        String str = null;
        // Only the "晚辈" tier resolves to a named term. Elder and same-generation contexts both
        // give "亲戚".
        if (relationship.contains("长辈")) {
            str = "亲戚";
        } else if (relationship.contains("同辈")) {
            str = "亲戚";
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子") || relationship.endsWith("侄子")) {
                str = "叔公";
            } else if (relationship.endsWith("女儿") || relationship.endsWith("侄女")) {
                str = "姑婆";
            }
        }
        return str;
    }

    private static String transformationElder3(String relationship) {
        String str = null;
        // Under "长辈", only "爸爸" continues the named ancestor line to "高祖父". "姑姑", "叔伯" and any
        // other ending become "亲戚".
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "高祖父";
            } else {
                str = "亲戚";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "曾叔公";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "曾祖父的姐妹";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "祖父";
            } else if (relationship.endsWith("女儿") || relationship.endsWith("侄女")) {
                str = "姑婆";
            } else if (relationship.endsWith("侄子")) {
                str = "叔公";
            }

        }
        return str;
    }

    private static String transformationElder2(String relationship) {
        String str = null;
        // Each tier gives a distinct set: "长辈" leads to the "曾祖父" generation, "同辈" to "叔公"/"姑婆",
        // and "晚辈" down to "叔伯"/"姑姑".
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "曾祖父";
            } else if (relationship.endsWith("姑姑")) {
                str = "曾祖父的姐妹";
            } else if (relationship.endsWith("叔伯")) {
                str = "曾叔公";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "叔公";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "姑婆";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "叔伯";
            } else if (relationship.endsWith("女儿")) {
                str = "姑姑";
            } else if (relationship.endsWith("侄子")) {
                str = "叔伯";
            } else if (relationship.endsWith("侄女")) {
                str = "姑姑";
            }

        }
        return str;
    }


    // 【----------------------父辈的关系 如爸爸 姑姑 叔伯--------------------------】

    private static String transformationElder(String relationshipToMe, String relationship) {
        String str = null;
        // The "长辈" and "同辈" results do not depend on relationshipToMe. For example, ("姑姑", "同辈兄弟")
        // gives "叔伯".
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "祖父";
            } else if (relationship.endsWith("姑姑")) {
                str = "姑婆";
            } else if (relationship.endsWith("叔伯")) {
                str = "叔公";
            }
        } else if (relationship.contains("同辈")) {
            if (relationship.endsWith("兄弟") || relationship.endsWith("堂兄弟")) {
                str = "叔伯";
            } else if (relationship.endsWith("姊妹") || relationship.endsWith("堂姊妹")) {
                str = "姑姑";
            }
        } else if (relationship.contains("晚辈")) {
            // Both branches map "儿子"/"侄子" to "兄弟" and "女儿"/"侄女" to "姊妹", so "爸爸", "姑姑" and "叔伯"
            // give the same "晚辈" results.
            if (relationshipToMe.equals("爸爸")) {
                if (relationship.endsWith("儿子")) {
                    str = "兄弟";
                } else if (relationship.endsWith("女儿")) {
                    str = "姊妹";
                } else if (relationship.endsWith("侄子")) {
                    str = "兄弟";
                } else if (relationship.endsWith("侄女")) {
                    str = "姊妹";
                }
            } else {
                if (relationship.endsWith("儿子") || relationship.endsWith("侄子")) {
                    str = "兄弟";
                } else if (relationship.endsWith("女儿") || relationship.endsWith("侄女")) {
                    str = "姊妹";
                }
            }
        }
        return str;
    }

    // 【----------------------同辈分的 如兄弟姊妹--------------------------】
    private static String transformationFellows(String relationship) {
        String str = null;
        // For the sibling and cousin group, "长辈爸爸" and "长辈叔伯" both give "叔伯", and "姑姑" keeps "姑姑".
        if (relationship.contains("长辈")) {
            if (relationship.endsWith("爸爸")) {
                str = "叔伯";
            } else if (relationship.endsWith("姑姑")) {
                str = "姑姑";
            } else if (relationship.endsWith("叔伯")) {
                str = "叔伯";
            }
        } else if (relationship.contains("同辈")) {
            // 兄弟 姊妹
            if (relationship.endsWith("兄弟") && !relationship.endsWith("堂兄弟")) {
                // The same-generation results copy the context's ending, keeping plain and "堂"
                // forms apart through the same exclusion order used in transformationMyself.
                str = "兄弟";
            } else if (relationship.endsWith("姊妹") && !relationship.endsWith("堂姊妹")) {
                str = "姊妹";
            } else if (relationship.endsWith("堂兄弟")) {
                str = "堂兄弟";
            } else if (relationship.endsWith("堂姊妹")) {
                str = "堂姊妹";
            }
        } else if (relationship.contains("晚辈")) {
            if (relationship.endsWith("儿子")) {
                str = "侄子";
            } else if (relationship.endsWith("女儿")) {
                str = "侄女";
            } else if (relationship.endsWith("侄子")) {
                str = "侄子";
            } else if (relationship.endsWith("侄女")) {
                str = "侄女";
            }
        }
        // Null when the context has no tier marker or ends with a term this group does not handle.
        return str;
    }


}
