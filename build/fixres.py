"""Rewrites a build copy of library resources into what Debian's aapt (API 29) reads:
<id> tags become <item type="id">, platform attributes lose a format of their own, and an attribute listed twice in one declare-styleable is kept once."""
import re, sys, pathlib
for path in pathlib.Path(sys.argv[1]).rglob("values*/*.xml"):
    text = path.read_text(encoding="utf-8")
    new = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', text)
    new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
    if new != text:
        path.write_text(new, encoding="utf-8")
