#!/usr/bin/env python3
"""Finds the files of src/main/java that compile, and writes the others into pom.xml's exclude list.

Run after `mvn generate-sources` (which unpacks the AARs and writes R):  python3 build/excludes.py
It compiles the tree with javac, drops every file that javac reports an error in, and repeats
until what is left compiles. With --check [path-part ...] it only prints the files that fail (those naming a path part) and
javac's errors in them, from the round in which each failed.
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src/main/java")
EXTRA = [os.path.join(ROOT, "stubs/src/main/java"), os.path.join(ROOT, "target/generated-sources/r")]


def classpath():
    out = os.path.join(ROOT, "target/compile-classpath.txt")
    subprocess.run(["mvn", "-q", "-o", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                    "-Dmdep.outputFile=" + out], cwd=ROOT, check=True, stdout=subprocess.DEVNULL)
    jars = [p for p in open(out).read().strip().split(os.pathsep) if p.endswith(".jar")]
    return os.pathsep.join([os.path.join(ROOT, "target/classes")] + jars)


def java_files(d):
    for base, _, names in os.walk(d):
        for n in names:
            if n.endswith(".java"):
                yield os.path.join(base, n)


def compile_errors(files, cp):
    with tempfile.TemporaryDirectory() as out, tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as lst:
        lst.write("\n".join(files))
        lst.close()
        r = subprocess.run(["javac", "-nowarn", "-proc:none", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                            "-Xmaxerrs", "1000000", "-d", out, "-cp", cp, "@" + lst.name],
                           capture_output=True, text=True)
        os.unlink(lst.name)
    errs = {}
    for m in re.finditer(r"^(/[^\n:]+\.java):(\d+): error: (.*)$", r.stderr, re.M):
        errs.setdefault(m.group(1), []).append(m.group(2) + ": " + m.group(3))
    return errs, r.returncode


def main():
    cp = classpath()
    extra = [f for d in EXTRA for f in java_files(d)]
    keep = sorted(java_files(SRC))
    dropped = {}
    while True:
        errs, rc = compile_errors(keep + extra, cp)
        bad = [f for f in errs if f.startswith(SRC)]
        outside = [f for f in errs if not f.startswith(SRC)]
        if outside:
            for f in outside:
                print("error outside src/main/java:", f, errs[f][:3], file=sys.stderr)
            return 1
        if not bad:
            if rc != 0:
                print("javac failed without a file error", file=sys.stderr)
                return 1
            break
        for f in bad:
            dropped[f] = errs[f]
        keep = [f for f in keep if f not in errs]
        print(f"dropped {len(bad)}, {len(keep)} left", file=sys.stderr)
    rel = sorted(os.path.relpath(f, SRC) for f in dropped)
    if "--check" in sys.argv:
        only = [a for a in sys.argv[1:] if a != "--check"]
        for f in rel:
            if not only or any(f.startswith(o) or o in f for o in only):
                print(f)
                for e in dropped[os.path.join(SRC, f)]:
                    print("    " + e)
        return 0
    pom = os.path.join(ROOT, "pom.xml")
    s = open(pom).read()
    body = "".join(f"            <exclude>{f}</exclude>\n" for f in rel)
    s = re.sub(r"(<!-- EXCLUDES-BEGIN -->\n).*?(<!-- EXCLUDES-END -->)", lambda m: m.group(1) + body + m.group(2), s, flags=re.S)
    open(pom, "w").write(s)
    print(f"{len(keep)} files compile, {len(rel)} left out")
    return 0


if __name__ == "__main__":
    sys.exit(main())
