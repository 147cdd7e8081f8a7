#!/usr/bin/env python3
"""Recomputes the exclude list of pom.xml: the largest closed set of src/main/java files that compiles.

Compiles the candidates with javac (no -sourcepath), drops every file that has an error, and repeats until
none has; the files dropped are written between the EXCLUDES markers of pom.xml. Files that were in and
are dropped now are named on stderr: the list only shrinks, so mend them.
Run after `mvn generate-sources` (R and the AAR classes must exist).
usage: python3 build/excludes.py              rewrite the list
       python3 build/excludes.py --check PATH...  compile the files now in plus those under PATH (files or
                                                  folders); print the errors of the files under PATH, write nothing
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
SRC = 'src/main/java'
STUBS = 'stubs/src/main/java'


def rel(f):
    return os.path.relpath(f, STUBS if f.startswith(STUBS) else SRC)


def classpath():
    out = os.path.abspath('target/oa-cp.txt')
    if not os.path.exists(out) or os.path.getmtime(out) < os.path.getmtime('pom.xml') and '--check' not in sys.argv:
        subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                        '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
    return open(out).read().strip() + ':target/aar-classes'


def java_files(root):
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java'):
                yield os.path.join(d, f)


def compile_errors(files, cp, show=None):
    with tempfile.TemporaryDirectory() as out:
        args = os.path.join(out, 'args')
        with open(args, 'w') as a:
            a.write('\n'.join(files))
        r = subprocess.run(['javac', '-J-Xmx6g', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '--release', '17',
                            '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '1000000', '-implicit:none',
                            '-cp', cp, '-d', os.path.join(out, 'c'), '@' + args],
                           capture_output=True, text=True)
    bad = set()
    if show is not None:
        keep = False
        for line in (r.stdout + r.stderr).splitlines():
            m = re.match(r'^(\S+\.java):\d+: error:', line)
            if m:
                keep = os.path.relpath(os.path.abspath(m.group(1)), ROOT) in show
            if keep:
                print(line)
    for line in (r.stdout + r.stderr).splitlines():
        m = re.match(r'^(\S+\.java):\d+: error:', line)
        if m:
            bad.add(os.path.relpath(os.path.abspath(m.group(1)), ROOT))
    return bad, r.returncode


def main():
    pom = open('pom.xml').read()
    current = set(re.findall(r'<exclude>([^<]+)</exclude>', pom.split('<!--EXCLUDES-BEGIN-->')[1].split('<!--EXCLUDES-END-->')[0]))
    cp = classpath()
    mains = sorted(list(java_files(SRC)) + list(java_files(STUBS)))
    extra = sorted(java_files('target/generated-sources/r'))
    cand = set(mains)
    if '--check' in sys.argv:
        paths = sys.argv[sys.argv.index('--check') + 1:]
        given = set()
        for pth in paths:
            given |= set(os.path.relpath(f, ROOT) for f in java_files(pth)) if os.path.isdir(pth) else {os.path.relpath(pth, ROOT)}
        files = sorted(f for f in mains if rel(f) not in current) + [g for g in sorted(given) if g.startswith(SRC) or g.startswith(STUBS)]
        files = sorted(set(files)) + extra
        bad, rc = compile_errors(files, cp, show=given)
        print('%d of %d given files have errors' % (len(bad & given), len(given)), file=sys.stderr)
        return
    while True:
        bad, rc = compile_errors(sorted(cand) + extra, cp)
        bad_main = {b for b in bad if b.startswith(SRC + '/') or b.startswith(STUBS + '/')}
        print('%d candidates, %d with errors' % (len(cand), len(bad_main)), file=sys.stderr)
        if bad - bad_main:
            print('errors outside src/main/java: ' + ' '.join(sorted(bad - bad_main)), file=sys.stderr)
            sys.exit(1)
        if not bad_main:
            break
        cand -= bad_main
    excl = sorted(rel(f) for f in mains if f not in cand)
    body = ''.join('            <exclude>%s</exclude>\n' % e for e in excl)
    head, rest = pom.split('<!--EXCLUDES-BEGIN-->\n')
    _, tail = rest.split('<!--EXCLUDES-END-->')
    open('pom.xml', 'w').write(head + '<!--EXCLUDES-BEGIN-->\n' + body + '<!--EXCLUDES-END-->' + tail)
    print('%d files in, %d excluded' % (len(cand), len(excl)), file=sys.stderr)
    tracked = set(rel(f) for f in subprocess.run(['git', 'ls-files', SRC, STUBS], capture_output=True,
                                                  text=True).stdout.split())
    lost = sorted(e for e in set(excl) - current if e in tracked) if current else []
    if lost:
        print('were in, now out (mend them): ' + ' '.join(lost), file=sys.stderr)


if __name__ == '__main__':
    main()
