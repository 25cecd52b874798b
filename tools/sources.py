#!/usr/bin/env python3
"""Copies the agent's sources that are built into target/built-sources, leaving out the files
not built yet (the list in 002_android/pom.xml, property not.yet: files, or folders ending in /),
so that neither javac nor kotlinc sees them. Run in the module's folder.
Usage: sources.py "PATH PATH ..."
"""
import os, shutil, sys

SRC = os.path.join("src", "main", "java")
DEST = os.path.join("target", "built-sources")


def main():
    left_out = {p.strip() for p in sys.argv[1].split() if p.strip()} if len(sys.argv) > 1 else set()
    wanted = set()
    for root, _, files in os.walk(SRC):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), SRC)
            path = os.path.join(SRC, rel)
            if path not in left_out and not any(p.endswith("/") and path.startswith(p) for p in left_out):
                wanted.add(rel)
    for root, _, files in os.walk(DEST):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), DEST)
            if rel not in wanted:
                os.remove(os.path.join(DEST, rel))
    for rel in wanted:
        src, dest = os.path.join(SRC, rel), os.path.join(DEST, rel)
        if not os.path.exists(dest) or os.path.getmtime(dest) != os.path.getmtime(src):
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(src, dest)


if __name__ == "__main__":
    main()
